package cl.solnoria.core.processes;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * This class is a simple convenience class containing all or part of the
 * process information. <br>
 * A process can fill out or not some fields. <br>
 * This class might be constructed by a copy constructor off another ProcessInfo object. <br>
 * The copy constructor creates a copy of the dates and the args array.<br>
 * This class is Serializable so its instances can be transferred.
 */
public class ProcessInfo implements Serializable, Comparable {
  private static final long serialVersionUID = -9156579944523486675L;

  private int pid;
  private String name;
  /**
   * Every element of args must itself be Serializable for an instance to serialize.
   */
  private Object[] args;
  private String owner;
  /**
   * This is set once at construction; the copy constructor shares this Date rather than cloning
   * it.
   */
  private Date creationDate;
  private Date startDate;
  private Date suspendDate;
  private Date endDate;
  private long elapsedTime; // in milliseconds
  private long suspendedElapsedTime; // in milliseconds
  private int currentState;

  /**
   * Last ProcessInfo creation date. <br>
   * Normally it is the date when this ProcessInfo is transferred.
   */
  private Date infoDate;

  /**
   * This indicates the progress of the process.
   */
  private long progress;

  /**
   * This indicates the percent progress of the process.
   */
  private double percentProgress;

  /**
   * If the process is aborted, then is the exception message.
   */
  private String abortMessage;

  /**
   * The index equals the state code, 0 READY to 5 ABORTED, so this order must match the state
   * constants.
   */
  private static final String[] stateNames = {
    "READY" ,
    "STARTED" ,
    "SUSPENDED" ,
    "STOPPED" ,
    "ENDED" ,
    "ABORTED"
  };


  public ProcessInfo() {
    creationDate = new Date();
  }

  /**
   * This is a copy constructor.
   */
  public ProcessInfo(ProcessInfo processInfo) {
    // Dates and the args array are copied, but the args elements and creationDate are shared with
    // the source.
    pid = processInfo.pid;
    name = processInfo.name;
    args = getCopy(processInfo.args);

    owner = processInfo.owner;
    creationDate = processInfo.creationDate;

    if (processInfo.startDate != null)
      startDate = (Date) processInfo.startDate.clone();

    if (processInfo.endDate != null)
      endDate = (Date) processInfo.endDate.clone();

    if (processInfo.suspendDate != null)
      suspendDate = (Date) processInfo.suspendDate.clone();

    elapsedTime = processInfo.elapsedTime;
    suspendedElapsedTime = processInfo.suspendedElapsedTime;
    currentState = processInfo.currentState;
    // infoDate records when this snapshot was taken; it stays null on an instance built with the
    // default constructor.
    infoDate = new Date();

    progress = processInfo.progress;
    percentProgress = processInfo.percentProgress;
    abortMessage = processInfo.abortMessage;
  }

  public void setPid(int pid) {
    this.pid = pid;
  }

  public int getPid() {
    return pid;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * Stores the array itself, not a copy, and getArgs returns it directly.
   */
  public void setArgs(Object[] args) {
    this.args = args;
  }

  public Object[] getArgs() {
    return args;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public String getOwner() {
    return owner;
  }

  public Date getCreationDate() {
    return creationDate;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

  public Date getStartDate() {
    return startDate;
  }

  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }

  public Date getEndDate() {
    return endDate;
  }

  public void setSuspendDate(Date suspendDate) {
    this.suspendDate = suspendDate;
  }

  public Date getSuspendDate() {
    return suspendDate;
  }

  public void setElapsedTime(long elapsedTime) {
    this.elapsedTime = elapsedTime;
  }

  public long getElapsedTime() {
    return elapsedTime;
  }

  public void setSuspendedElapsedTime(long suspendedElapsedTime) {
    this.suspendedElapsedTime = suspendedElapsedTime;
  }

  public long getSuspendedElapsedTime() {
    return suspendedElapsedTime;
  }

  public void setCurrentState(int newState) {
    currentState = newState;
  }

  public int getCurrentState() {
    return currentState;
  }

  public String getStateName() {
    // Unlike the static form, this indexes directly, so currentState must be 0 to 5.
    return stateNames[ currentState ];
  }

  public static String getStateName(int state) {
    if ( state < 0 || state >= stateNames.length )
      return "<UNKNOWN>";
    return stateNames[ state ];
  }

  public Date getInfoDate() {
    return infoDate;
  }

  public void setProgress(long progress) {
    this.progress = progress;
  }

  public long getProgress() {
    return progress;
  }

  public void setPercentProgress(double percentProgress) {
    this.percentProgress = percentProgress;
  }

  public double getPercentProgress() {
    return percentProgress;
  }

  public void setAbortMessage(String abortMessage) {
    this.abortMessage = abortMessage;
  }

  public String geAbortMessage() {
    return abortMessage;
  }

  /**
   * Orders by name, then by pid; name must be set on both objects.
   */
  public int compareTo(Object o) {
    if ( !(o instanceof ProcessInfo) )
      throw new ClassCastException( o.getClass().getName() );

    ProcessInfo processInfo = (ProcessInfo) o;
    int cmp = this.name.compareTo(processInfo.name);
    if (cmp != 0)
      return cmp;
    return this.pid - processInfo.pid;
  }

  /**
   * This is a shallow copy: a new array holding the same element references. A null array stays
   * null.
   */
  private Object[] getCopy(Object[] array) {

    if (array == null)
      return null;

    Object[] copy = new Object[array.length];
    System.arraycopy(array, 0, copy, 0, array.length);
    return copy;
  }

}
