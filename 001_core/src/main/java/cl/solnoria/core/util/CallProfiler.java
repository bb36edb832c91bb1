/*
 * Times one call in wall-clock milliseconds and carries a label and the call's result: start() and
 * stop() record System.currentTimeMillis(), elapsedTime() subtracts the two, and timestamp()
 * renders the start time through AbsoluteDateTime.
 */
package cl.solnoria.core.util;

public class CallProfiler
{
  private String id;
  private long ti, tf;
  private Object returnedObject;
  
  public CallProfiler(String id) {
    this.id = id;
  }
  
  public String getID() {
    return id;
  }
  
  public void start() {
    ti = System.currentTimeMillis();
  }

  public void stop() {
    tf = System.currentTimeMillis();
  }

  public long startTime() {
    return ti;
  }
  
  public long stopTime() {
    return tf;
  }
  
  /**
   * Meaningful only after start() and then stop(); e.g. start at 1000 and stop at 1250 give 250,
   * while a time never recorded counts as 0.
   */
  public long elapsedTime() {
    return(tf-ti);
  }
  
  public String timestamp() {
    AbsoluteDateTime aDateTime = new AbsoluteDateTime(ti);
    AbsoluteDate aDate = aDateTime.getAbsoluteDate();
    AbsoluteTime aTime = aDateTime.getAbsoluteTime();
    return (aDate.toString(AbsoluteDate.YMD, "-") + " " + aTime.toString());
  }
  
  public void setReturnedObject(Object returnedObject) {
    this.returnedObject = returnedObject;
  }
  
  public Object getReturnedObject() {
    return returnedObject;
  }
}
