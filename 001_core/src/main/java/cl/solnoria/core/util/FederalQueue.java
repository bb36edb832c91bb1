package cl.solnoria.core.util;

import java.util.LinkedList;

/**
 * <p>
 * define a class able to transport a set of messages of any type previously educated on a certain effect.
 * </p>
 * <p>
 * It permits several identified sequential queues to be managed like one.
 * </p>
 */
public class FederalQueue 
{
  /**
   * Enabled by running with -DfederalQueue.debug=true.
   */
  public static final boolean debug = Boolean.getBoolean("federalQueue.debug");

  /**
   * Ids start at 1 and only grow, so a removed id is never handed out again.
   */
  private int seqNo;
  private LinkedList listIDs = new LinkedList();

  /**
   * add in the vector of subqueues the given indicated one.
   * 
   * @param queue the queue to add
   * @return identifier assigned with which addressing to it.
   */
  public int addQueue(Queue queue) 
  {
    log("ADD_QUEUE >>");
    int seqNo;
    synchronized(listIDs) {
      // List order is the order of adding; only the entry at the head may be read.
      listIDs.add(new Entry(++this.seqNo, queue));
      log("ADD_QUEUE << id=" + this.seqNo);
      seqNo = this.seqNo;
    }
    return seqNo;
  }

  /** 
   * remove from the vector of subqueues the indicated one.
   * 
   * @param id the queue to remove
   */
  public void removeQueue(int id) 
  {
    log("REMOVE_QUEUE >> id=" + id);
    synchronized(listIDs) {
      // An unknown id throws IllegalArgumentException. Removing may give the list a new head, so
      // waiting readers are woken to recheck.
      Entry idEntry = getEntry(id);
      listIDs.remove(idEntry);
      listIDs.notifyAll();
    }
    log("REMOVE_QUEUE << id=" + id);
  }

  /** 
   * send a message to a component queue of the federal queue.
   * 
   * @param id identifier of the message materialization.
   * @param object instance of the message that is materialized
   */
  public void put(int id, Object object) throws InterruptedException 
  {
    log("PUT >> id=" + id + " " + object);
    // Writers do not wait for their turn; any subqueue can be filled at any time, outside the list
    // lock.
    Entry idEntry = getEntry(id);
    idEntry.queue.put(object);
    log("PUT << id=" + id + " " + object);
  }

  /** 
   * get the next message of the queue. 
   *
   * @return instance of the message.
   */
  public Object get(int id) throws InterruptedException 
  {
    log("GET >> id=" + id);
    Entry idEntry = null;
    synchronized(listIDs) {
      idEntry = getEntry(id);
      // A reader waits until every queue added before its own has been removed. wait() releases
      // the lock meanwhile.
      while(listIDs.getFirst() != idEntry) {
        listIDs.wait();
      }
    }
    // Read outside the list lock, so blocking on an empty subqueue does not stall other callers of
    // the federal queue.
    Object object = idEntry.queue.get();
    log("GET << id=" + id + " " + object);
    return object;
  }

  /**
   * this method peeks the next message of the queue. 
   * 
   * @return instance of the message.
   */
  public Object peek(int id) throws InterruptedException 
  {
    log("PEEK >> id=" + id);
    Entry idEntry = null;
    synchronized(listIDs) {
      idEntry = getEntry(id);
      while(listIDs.getFirst() != idEntry) {
        listIDs.wait();
      }
    }
    Object object = idEntry.queue.peek();
    log("PEEK << id=" + id + " " + object);
    return object;
  }

  /** 
   * releases the sequential queues vector and then itself.
   */
  public void release() 
  {
    log("RELEASE >>");
    synchronized(listIDs) {
      for(int i=0; i<listIDs.size(); i++) {
        Entry entry = (Entry)listIDs.get(i);
        entry.queue.release();
      }
      listIDs.clear();
      // After release the list is null, so any later call fails with NullPointerException.
      listIDs = null;
    }
    log("RELEASE <<");
  }

  /** 
   * clear all the messages of the queue. 
   */
  public void clear() 
  {
    log("CLEAR >>");
    synchronized(listIDs) {
      for(int i=0; i<listIDs.size(); i++) {
        Entry entry = (Entry)listIDs.get(i);
        entry.queue.clear();
      }
    }
    log("CLEAR <<");
  }

  /** 
   * return the number of current messages in the queue. 
   */
  public synchronized int size() 
  {
    log("SIZE >>");
    int size = 0;
    synchronized(listIDs) {
      for(int i=0; i<listIDs.size(); i++) {
        Entry entry = (Entry)listIDs.get(i);
        size += entry.queue.size();
      }
    }
    log("SIZE <<");
    return size;
  }
  
  private Entry getEntry(int id) 
  {
    synchronized(listIDs) {
      for(int i=0; i<listIDs.size(); i++) {
        Entry entry = (Entry)listIDs.get(i);
        if(entry.id == id) {
          listIDs.notifyAll();
          return entry;
        }
      }
    }
    // Also reached for an id that was already removed.
    throw new IllegalArgumentException("Queue '" + id + "' not found");
  }

  private void log(String message) 
  {
    if(debug) {
      System.out.println("FederalQueue." + message);
    }
  }
  
  /**
   * represents a subcomponent of the federal queue.
   * 
   * the federor between separate queues is designated by identifiers that link them with the federal queue.
   */
  private class Entry implements Comparable 
  {
    private int id;
    private Queue queue;
  
    private Entry(int id, Queue queue) {
      this.id = id;
      this.queue = queue;
    }
  
    public boolean equals(Object object) {
      if(!(object instanceof Entry)) return false;
      if(compareTo(object) == 0) return true;
      return false;
    }
  
    /**
     * Ids are positive, so the difference cannot overflow. Equality follows from the id alone.
     */
    public int compareTo(Object object) {
      Entry entry = (Entry)object;
      return id - entry.id;
    }
  }
}
