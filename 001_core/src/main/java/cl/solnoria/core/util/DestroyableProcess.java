package cl.solnoria.core.util;

import java.io.IOException;

/** <p>
 * Esta clase permite la ejecución de un comando que pueda ser interrumpido si se 
 * excede un tiempo límite de duración.
 * </p>
 */
public class DestroyableProcess implements Runnable 
{
  /**
   * Counter shared by all instances for thread names; it is only incremented under the class lock.
   */
  private static int pid = 1;

  private String command;
  private Thread thread;
  private volatile Process process;
  private int exitCode;
  private IOException ioException;

  /** esta función ejecuta un comando por la línea de comando de manera síncrona pudiendo ser destruido el 
   * proceso generador en un tiempo fijo de espera 
   */
  public int execute(String command, long timeout) throws IOException
  { 
    this.command = command;
    // Integer.MAX_VALUE means "no exit code yet". An exit value equal to it is indistinguishable
    // from a timeout.
    exitCode = Integer.MAX_VALUE;
    thread = new Thread(this);
    synchronized(DestroyableProcess.class) {
      thread.setName("DestroyableProcess#" + pid++);
    }
    thread.setDaemon(true);
    thread.start();
    try {
      // Waits at most timeout milliseconds; as with Thread.join, 0 waits until the process ends.
      thread.join(timeout);
      if(ioException != null) {
        throw new IOException("Process failed [" + ioException.getMessage() + "]");
      }
      if(exitCode == Integer.MAX_VALUE) {
        // el proceso puede no haber partido aun: run() lo destruye al ser interrumpido
        thread.interrupt();
        throw new IOException("Process timeout exceeded");
      }
    }
    catch(InterruptedException ie) {
      // Reached when the calling thread itself is interrupted while waiting.
      throw new IOException("Process was killed");
    }
    return exitCode;
  }
  
  /** termina el proceso generador */
  public void kill() {
    // Local copy because run() may set the field to null at any moment.
    Process p = process;
    if(p != null) p.destroy();
  }
  
  public void run() 
  {
    process = null;
    exitCode = Integer.MAX_VALUE;
    ioException = null;
    
    try {
      // la salida se descarta para que el proceso no se detenga con el pipe lleno
      process = new ProcessBuilder(command.trim().split("\\s+")).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
      process.waitFor();
      exitCode = process.exitValue();
    }
    catch(IOException ioe) {
      ioException = ioe;
    }
    catch(InterruptedException ie) {
      process.destroy();
    }
    // Cleared so that kill() after the process has ended does nothing.
    process = null;
  }
}
