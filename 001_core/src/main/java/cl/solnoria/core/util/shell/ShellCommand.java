package cl.solnoria.core.util.shell;

import java.io.InputStream;
import java.io.PrintStream;

/** Comando que un <code>Shell</code> ejecuta bajo el nombre con que
 *  fue registrado. */
public interface ShellCommand {

    /** Ejecuta el comando.
     *  @param sh shell que ejecuta el comando.
     *  @param args argumentos de la l&iacute;nea, sin el nombre del comando.
     *  @param pipeIn entrada entregada al comando.
     *  @param out salida normal.
     *  @param urgentOut salida de errores.
     *  @return c&oacute;digo de retorno del comando. */
    public int execute(Shell sh, String[] args, InputStream pipeIn,
            PrintStream out, PrintStream urgentOut);
}
