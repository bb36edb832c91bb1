/*
 * Runs the command shell on a script fed through standard input, with EchoShellCommand registered
 * by class name. It also calls execute directly to check return codes and the rejection of a
 * malformed set.
 */
package cl.solnoria.core.util.shell;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ShellTest {

    @Test
    public void mainRunsTheLinesWithEchoShellCommandRegistered() throws Exception {
        // The expected output shows how the line is parsed: runs of spaces between words collapse,
        // quoted text keeps its inner spaces and stays one argument, and $who is replaced by the
        // value set on the first line.
        String lines = "set who \"Ana Rojas\"\necho hi   \"a  b\" $who\n"
                + "EchoShellCommand one \"two words\"\nnosuch x\n";
        InputStream in = System.in;
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream bout = new ByteArrayOutputStream(), berr = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream(lines.getBytes()));
            System.setOut(new PrintStream(bout, true));
            System.setErr(new PrintStream(berr, true));
            Shell.main(new String[] {EchoShellCommand.class.getName()});
        } finally {
            System.setIn(in);
            System.setOut(out);
            System.setErr(err);
        }
        // Carriage returns are stripped so the expected text matches on any line separator.
        String s = bout.toString().replace("\r", "");
        assertTrue(s, s.contains("hi a  b Ana Rojas\n"));
        assertTrue(s, s.contains("EchoShellCommand:\n    0: |one|\n    1: |two words|\n"
                + "--------\nwho=Ana Rojas\n--------\n"));
        assertTrue(berr.toString(), berr.toString().contains("Unknown command 'nosuch'."));
    }

    @Test
    public void executeReturnsTheCommandsCodeAndRejectsABadSet() {
        Shell sh = new Shell(new PrintStream(new ByteArrayOutputStream()), System.err);
        sh.register("e", new EchoShellCommand());
        // Counting "b c" as one argument gives three arguments, which is the value this test
        // expects back.
        assertEquals(3, sh.execute("e a \"b c\" d"));
        assertEquals(0, sh.execute("   "));
        try {
            sh.execute("set x");
            fail();
        } catch (IllegalArgumentException e) {
        }
    }
}
