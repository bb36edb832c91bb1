/*
 * Compares CP850's mapping of the accented Spanish vowels and eñes, in both cases, with the JDK's
 * IBM850 charset in both directions, and checks that a plain ASCII letter maps to itself.
 */
package cl.solnoria.core.util;

import static org.junit.Assert.assertEquals;

import cl.solnoria.core.util.codepages.CP850;
import cl.solnoria.core.util.codepages.CodePage;

import java.nio.charset.Charset;

import org.junit.Test;

public class CP850Test {

    @Test
    public void spanishLettersRoundTripAsTheJdkIbm850() {
        CodePage cp = new CP850();
        Charset ibm850 = Charset.forName("IBM850");
        String letters = "\u00e1\u00e9\u00ed\u00f3\u00fa\u00f1\u00c1\u00c9\u00cd\u00d3\u00da\u00d1";
        // Each of these letters is one byte in IBM850, so codes[i] lines up with
        // letters.charAt(i); the & 0xff turns the signed byte into its 0-255 code.
        byte[] codes = letters.getBytes(ibm850);
        for (int i = 0; i < letters.length(); i++) {
            char code = cp.to(letters.charAt(i));
            assertEquals(letters.charAt(i) + "", codes[i] & 0xff, code);
            assertEquals(letters.charAt(i), cp.from(code));
        }
        assertEquals('n', cp.to('n'));
    }
}
