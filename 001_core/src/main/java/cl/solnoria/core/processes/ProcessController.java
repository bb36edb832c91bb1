/*
 * Controls processes that are addressed by an int pid. initProcess takes an argument array and
 * returns an int. The start, stop, suspend, resume and info calls act on a given pid, and
 * getAllProcessInfo selects by an int state. Every call takes a SecurityContext and can fail with
 * ProcessException.
 */
package cl.solnoria.core.processes;

import cl.solnoria.core.util.SecurityContext;

import java.util.Collection;

public interface ProcessController {
  public int getId();
  public int getBasePid();
  public int initProcess(Object[] args, SecurityContext securityContext) throws ProcessException;
  public void startProcess(int pid, SecurityContext securityContext) throws ProcessException;
  public void stopProcess(int pid, SecurityContext securityContext) throws ProcessException;
  public void suspendProcess(int pid, SecurityContext securityContext) throws ProcessException;
  public void resumeProcess(int pid, SecurityContext securityContext) throws ProcessException;
  public ProcessInfo getProcessInfoProcess(int pid, SecurityContext securityContext) throws ProcessException;
  public Collection getAllProcessInfo(int state, SecurityContext securityContext) throws ProcessException;
}
