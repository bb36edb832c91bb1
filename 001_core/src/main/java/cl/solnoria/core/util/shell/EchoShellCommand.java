/*
 * Debugging command that prints each argument with its index between bars, then runs echo and set
 * through the shell, and returns the argument count.
 */
package cl.solnoria.core.util.shell;

import java.io.InputStream;
import java.io.PrintStream;

public class EchoShellCommand implements ShellCommand {

    public int execute(Shell sh, String[] args, InputStream pipeIn,
            PrintStream out, PrintStream urgentOut) {
        out.println("EchoShellCommand:");
        for (int i = 0; i < args.length; i++) {
            // The bars make leading or trailing spaces in an argument visible.
            out.println("    " + i + ": |" + args[i] + "|");
        }
        try {
            sh.execute("echo --------");
            sh.execute("set");
            sh.execute("echo --------");
        } catch (Exception e) {
            urgentOut.println("><");
            e.printStackTrace(urgentOut);
        }
        return args.length;
    }
}
