package cl.solnoria.core.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * What a piece of code prints on System.out, for the tests of the programs that print their results.
 */
public class PrintedOutput {

    public interface Run {
        void run() throws Exception;
    }

    /**
     * System.out is restored in finally, so a failing run never leaves later tests printing into
     * the buffer.
     */
    public static String of(Run run) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush, so nothing printed is left unwritten when the buffer is read.
        System.setOut(new PrintStream(buffer, true));
        try {
            run.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }
}
