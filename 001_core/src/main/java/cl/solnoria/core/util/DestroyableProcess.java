package cl.solnoria.core.util;

import java.io.IOException;

/** <p>
 * Esta clase permite la ejecución de un comando que pueda ser interrumpido si se 
 * excede un tiempo límite de duración.
 * </p>
 */
public class DestroyableProcess implements Runnable 
{
  private static int pid = 1;

  private String command;
  private Thread thread;
  private Process process;
  private int exitCode;
  private IOException ioException;

  /** esta función ejecuta un comando por la línea de comando de manera síncrona pudiendo ser destruido el 
   * proceso generador en un tiempo fijo de espera 
   */
  public int execute(String command, long timeout) throws IOException
  { 
    this.command = command;
    exitCode = Integer.MAX_VALUE;
    thread = new Thread(this);
    synchronized(DestroyableProcess.class) {
      thread.setName("DestroyableProcess#" + pid++);
    }
    thread.setDaemon(true);
    thread.start();
    try {
      thread.join(timeout);
      if(ioException != null) {
        throw new IOException("Process failed [" + ioException.getMessage() + "]");
      }
      if(exitCode == Integer.MAX_VALUE) {
        process.destroy();
        throw new IOException("Process timeout exceeded");
      }
    }
    catch(InterruptedException ie) {
      throw new IOException("Process was killed");
    }
    return exitCode;
  }
  
  /** termina el proceso generador */
  public void kill() {
    process.destroy();
  }
  
  public void run() 
  {
    process = null;
    exitCode = Integer.MAX_VALUE;
    ioException = null;
    
    try {
      process = Runtime.getRuntime().exec(command);
      process.waitFor();
      exitCode = process.exitValue();
    }
    catch(IOException ioe) {
      ioException = ioe;
    }
    catch(InterruptedException ie) {
    }
    process = null;
  }
}
