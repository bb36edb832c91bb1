package cl.solnoria.core.processes;

import cl.solnoria.core.util.SecurityContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * This class is an implementation of common features of the process controllers. <br>
 * This class implement 'ProcessController' methods:<br>
 *  - initProcess(args, securityContext) <br>
 *  - startProcess(pid, securityContext) <br>
 *  - stopProcess(pid, securityContext) <br>
 *  - suspendProcess(pid, securityContext) <br>
 *  - resumeProcess(pid, securityContext) <br>
 *  - getProcessInfoProcess(pid, securityContext) <br>
 *  - getAllProcessInfo(state, securityContext) <br>
 *  <p>
 *  This class creates a map to collect all created processes. <br>
 *  <p>
 *  <b>Note:</b> This implementation uses a common pid counter for all defined process. <br>
 *  <p>
 *  This implementation requires a 'basePid' for each controller to be able to found the
 *  correct controller for each pid. <br>
 */
public abstract class BaseProcessController implements ProcessController {
  /**
   * Each controller owns a block of pids: pid = id * 1000000 + counter, so id 3 with counter 42
   * gives 3000042.
   */
  private static final int BASEPID_RANGE = 1000000;
  /**
   * This is static, so one registry keyed by pid is shared by every controller. Entries are never
   * removed here, so ended processes stay queryable.
   */
  private static final Map processes = Collections.synchronizedMap(new HashMap());
  /**
   * The counter is shared, so pids never repeat across controllers. getBasePid(pid) maps a pid
   * back to its controller only while the counter stays below BASEPID_RANGE.
   */
  private static int lastPid = 0;
  protected final int id;

  protected BaseProcessController(int id) {
    this.id = id;
  }

  public int getId() {
    return this.id;
  }

  public int getBasePid() {
    return this.id * BASEPID_RANGE;
  }

  /**
   * Integer division drops the counter part, so 3000042 gives 3000000.
   */
  public static int getBasePid(int pid) {
    return pid / BASEPID_RANGE * BASEPID_RANGE;
  }

  private int getNextPid() {
    // A class lock is used because lastPid is shared by all controller instances.
    synchronized(BaseProcessController.class) {
      return getBasePid() + (++lastPid);
    }
  }

  abstract protected BaseProcess newInstance(Object[] args, int pid, String owner);

  /**
   * <p>
   * This creates a new instance of the Process type using the args data
   * and registers it under a new pid. <br>
   * This might be overwritten by the real Controllers in order to ensure the
   * correct data types and processes initializations.
   * </p>
   */
  public int initProcess(Object[] args, SecurityContext securityContext)
      throws ProcessException {

    // The pid is taken before newInstance runs; if that throws, the pid is used up and never
    // registered.
    int pid = getNextPid();
    String owner = securityContext.getUserName();

    try {
      BaseProcess process = newInstance(args, pid, owner);
      processes.put(new Integer(pid), process);
    }
    catch(RuntimeException e) {
      e.printStackTrace(System.err);
      throw new ProcessException("Cannot initialize process.", e);
    }

    return pid;
  }

  /**
   * This starts the process.
   */
  public void startProcess(int pid, SecurityContext securityContext)
      throws ProcessException {

    getProcess(pid).start();
  }

  /**
   * This stops the process.
   */
  public void stopProcess(int pid, SecurityContext securityContext)
      throws ProcessException {

    getProcess(pid).stop();
  }

  /**
   * This suspends the process.
   */
  public void suspendProcess(int pid, SecurityContext securityContext)
      throws ProcessException {

    getProcess(pid).suspend();
  }

  /**
   * This resumes the process.
   */
  public void resumeProcess(int pid, SecurityContext securityContext)
      throws ProcessException {

    getProcess(pid).resume();
  }

  /**
   * This gets the ProcessInfo for the specified Process.
   */
  public ProcessInfo getProcessInfoProcess(int pid,SecurityContext securityContext)
      throws ProcessException {

    return getProcess(pid).getProcessInfo();
  }

  /**
   * This gets ProcessInfo for each Process in the given state (-1 for all).
   */
  public Collection getAllProcessInfo(int state, SecurityContext securityContext)
      throws ProcessException {

    // Iterating a synchronizedMap's key set requires holding the map's lock, and the keys are
    // copied to an array first. The returned infos are snapshots, in no set order.
    synchronized(processes) {
      Set keys = processes.keySet();
      Integer[] pids = (Integer[]) keys.toArray(new Integer[0]);
      List allProcessInfoList = new ArrayList();
  
      for (int i = 0; i < pids.length; i++) {
        ProcessInfo processInfo = getProcessInfoProcess(pids[i].intValue(), securityContext);

        if ( state == Processs.ANY_PROCESS || state == processInfo.getCurrentState() )
          allProcessInfoList.add(processInfo);
      }
      return allProcessInfoList;
    }
  }

  private BaseProcess getProcess(int pid)
    throws ProcessException {
    BaseProcess process = (BaseProcess) processes.get(new Integer(pid));
    if ( process == null )
      throw new ProcessException("Invalid pid '" + pid + "'.");
    return process;
  }

}
