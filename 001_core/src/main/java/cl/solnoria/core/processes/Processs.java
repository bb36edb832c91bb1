/*
 * A Runnable with start, stop, suspend and resume controls and a ProcessInfo query, with int state
 * codes running from READY to ABORTED.
 */
package cl.solnoria.core.processes;

public interface Processs extends Runnable {
  /**
   * At -1 this sits outside the 0 to 5 state codes, so it cannot be mistaken for one.
   */
  public static final int ANY_PROCESS = -1;

  public static final int READY     = 0;
  public static final int STARTED   = 1;
  public static final int SUSPENDED = 2;
  public static final int STOPPED   = 3;
  public static final int ENDED     = 4;
  public static final int ABORTED   = 5;

  public void  start()   throws ProcessException;
  public void  stop()    throws ProcessException;
  public void  suspend() throws ProcessException;
  public void  resume()  throws ProcessException;
  public ProcessInfo getProcessInfo() throws ProcessException;
}
