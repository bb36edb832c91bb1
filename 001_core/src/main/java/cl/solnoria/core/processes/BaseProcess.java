package cl.solnoria.core.processes;

import cl.solnoria.core.util.TimeConstants;

import java.util.Date;

/**
 * <p>
 * This class is an implementation of common features of the processes.
 * </p>
 * <p>
 * States: 0 READY, 1 STARTED, 2 SUSPENDED, 3 STOPPED, 4 ENDED, 5 ABORTED.
 * </p>
 */
public class BaseProcess implements Processs {
  /**
   * This is the live state; callers get copies through getProcessInfo.
   */
  protected ProcessInfo processInfo;

  protected BaseProcess(String name, Object[] args, int pid, String owner) {
    processInfo = new ProcessInfo();
    processInfo.setPid(pid);
    processInfo.setCurrentState(READY);
    processInfo.setName(name);
    processInfo.setArgs(args);
    processInfo.setOwner(owner);
  }

  public int getPid() {
    return processInfo.getPid();
  }

  /**
   * <p>
   * Start the process. <br>
   * This method checks if the process is on READY state, if
   * not, then the process cannot start; it must be executed once. <br>
   * If the process is on READY state, then it starts the
   * execution and changes to STARTED state. <br>
   * This method catches exceptions thrown by the execution of the 'run()'
   * method, sets the state to ABORTED, and fills out the
   * 'abortMessage' field.
   * </p>
   */
  public void start() throws ProcessException {

    // Only a READY process may start, so a process runs at most once.
    checkState(READY);

    Date startDate = new Date();

    // The state must be STARTED before run() so that stop, suspend and follow() work while it
    // executes.
    processInfo.setCurrentState(STARTED);
    processInfo.setStartDate(startDate);

    try {
      run();

      // If run() did not expressly set an end state, then it ends here.
      if (processInfo.getCurrentState() == STARTED)
        processInfo.setCurrentState(ENDED);
    }
    catch(RuntimeException e) {
      e.printStackTrace(System.err);
      processInfo.setCurrentState(ABORTED);
      processInfo.setAbortMessage(e.getMessage());
    }

    // This is also reached after an abort. elapsedTime is wall time from start to end and includes
    // pauses: a 10 s run with a 2 s pause gives elapsedTime 10000 and suspendedElapsedTime 2000.
    Date endDate = new Date();

    processInfo.setEndDate(endDate);
    processInfo.setElapsedTime(endDate.getTime() - startDate.getTime());
  }

  /**
   * Subclasses put their work here; if left as is, start() goes straight to ENDED.
   */
  public void run() {
    // Does nothing.
  }

  /**
   * This method sets process state to STOPPED.
   */
  public void stop() throws ProcessException {
    // Once run() returns, start() overwrites this endDate and sets elapsedTime.
    checkState(STARTED);
    processInfo.setCurrentState(STOPPED);
    processInfo.setEndDate(new Date());
  }

  /**
   * This method sets process state to SUSPENDED.
   */
  public void suspend() throws ProcessException {
    checkState(STARTED);
    processInfo.setCurrentState(SUSPENDED);
    processInfo.setSuspendDate(new Date());
  }

  /**
   * This method sets process state to STARTED.
   */
  public void resume() throws ProcessException {
    checkState(SUSPENDED);
    Date now = new Date();
    Date suspendDate = processInfo.getSuspendDate();

    // Adds this pause to the running total, e.g. 1500 ms earlier plus a 3000 ms pause gives 4500.
    // suspendDate is cleared so getProcessInfo does not count the pause again.
    processInfo.setSuspendedElapsedTime(
        processInfo.getSuspendedElapsedTime()  // old elapsed time
        +
        now.getTime() - suspendDate.getTime()  // new elapsed time
    );
    processInfo.setSuspendDate(null);
    processInfo.setCurrentState(STARTED);
  }

  private void checkState(int state)
      throws ProcessException {
    if ( processInfo.getCurrentState() != state ) {
      String stateName = ProcessInfo.getStateName(state);
      throw new ProcessException("Process must be in '" + stateName + "' state.");
    }
  }

  /**
   * This method must be used by processes to continue execution. <br>
   * If the process is in STOPPED state, this method returns false. <br>
   * If the process is in SUSPENDED state, this method sleeps for 1
   * second at a time until 'resume' is executed; then returns true (execution
   * continues), or false if the process was stopped meanwhile. <br>
   * Otherwise this method does nothing and returns true.
   */
  protected boolean follow () {

    // When Stop, returns false.
    if ( processInfo.getCurrentState() == STOPPED )
      return false;

    // When suspends, sleep until resume.
    if ( processInfo.getCurrentState() == SUSPENDED ) {
      // Polls once a second, so a resume can take up to a second to be seen. Interruptions do not
      // end the wait.
      do {
        try {
          Thread.sleep( TimeConstants.MILLISECONDS_PER_SECOND );
        }
        catch(Exception e) {}
      } while ( processInfo.getCurrentState() == SUSPENDED );
    }

    return processInfo.getCurrentState() != STOPPED;
  }

  public ProcessInfo getProcessInfo() {
    // Works on a copy so the live record is untouched. For a process not yet finished, elapsed and
    // suspended times are extended up to now.
    ProcessInfo processInfoCopy = new ProcessInfo(processInfo);

    Date startDate = processInfoCopy.getStartDate();
    int currentState = processInfoCopy.getCurrentState();

    if (startDate != null) {

      Date now = new Date();

      // STOPPED, ENDED and ABORTED keep their recorded elapsed time.
      if (currentState != STOPPED &&
          currentState != ENDED &&
          currentState != ABORTED)
        processInfoCopy.setElapsedTime(now.getTime() - startDate.getTime());

      if (currentState == SUSPENDED) {
        Date suspendDate = processInfoCopy.getSuspendDate();
        processInfoCopy.setSuspendedElapsedTime(
            processInfoCopy.getSuspendedElapsedTime() // old elapsed time
            +
            now.getTime() - suspendDate.getTime() // new elapsed time
        );
      }
    }

    return processInfoCopy;
  }

}
