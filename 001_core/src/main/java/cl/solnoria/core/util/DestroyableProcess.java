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
        // el proceso puede no haber partido aun: la interrupcion lo destruye en run()
        thread.interrupt();
        kill();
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
    Process p = process;
    if(p != null) p.destroy();
  }
  
  public void run() 
  {
    process = null;
    exitCode = Integer.MAX_VALUE;
    ioException = null;
    
    try {
      process = Runtime.getRuntime().exec(command);
      // el tiempo limite pudo terminar mientras el proceso partia
      if(Thread.currentThread().isInterrupted()) process.destroy();
      // la salida se lee y se copia a System.out y System.err, para que el proceso
      // no se detenga con el pipe lleno
      final Process p = process;
      Thread errorReader = new Thread() {
        public void run() {
          try { p.getErrorStream().transferTo(System.err); } catch(IOException ioe) {}
        }
      };
      errorReader.setDaemon(true);
      errorReader.start();
      process.getInputStream().transferTo(System.out);
      process.waitFor();
      errorReader.join();
      exitCode = process.exitValue();
    }
    catch(IOException ioe) {
      ioException = ioe;
    }
    catch(InterruptedException ie) {
      process.destroy();
    }
    process = null;
  }
}
