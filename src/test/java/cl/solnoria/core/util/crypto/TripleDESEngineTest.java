package cl.solnoria.core.util.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TripleDESEngineTest {

    /** main encrypts, carries the vector and data as hex and decrypts with a new engine; it exits, so it runs in its own JVM. */
    @Test
    public void mainRoundTripsThroughHex() throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), TripleDESEngine.class.getName(), "Muñoz 1234")
                .redirectErrorStream(true).start();
        // The output is read to the end before waitFor, so the child never blocks on a full pipe.
        // redirectErrorStream puts errors into the assertion message too.
        String printed = new String(p.getInputStream().readAllBytes());
        assertEquals(printed, 0, p.waitFor());
        assertTrue(printed, printed.trim().endsWith("ok? true"));
    }

    @Test(expected = TripleDESEngineException.class)
    public void wrongKeySizeFails() throws Exception {
        // A 5-byte key is no valid Triple DES key length.
        new TripleDESEngine().encrypt("corta", "texto", "UTF-8");
    }
}
