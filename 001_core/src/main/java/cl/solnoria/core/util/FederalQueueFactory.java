/*
 * Keeps one FederalQueue per id, created on first request and reused until release drops the map.
 */
package cl.solnoria.core.util;

import java.util.HashMap;
import java.util.Map;

public class FederalQueueFactory {

  private Map queues = new HashMap();
  
  public FederalQueue getInstance(String id) {  
    FederalQueue queue;
    // Lookup and insert run under one lock, so concurrent callers with the same id share one
    // queue.
    synchronized (queues) {
      queue = (FederalQueue)queues.get(id);
      if (queue==null) {
        queue = new FederalQueue();
        queues.put(id, queue);
      }
    }
    return queue;
  }
  
  public void release() {
  	queues.clear();
  	queues = null;
  }
}
