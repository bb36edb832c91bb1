/*
 * Checks how numbers are spelled in Spanish capitals and how main splits the words into
 * fixed-width lines padded with asterisks.
 */
package cl.solnoria.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormatUtilsTest {

    @Test
    public void mainSplitsTheWordsIntoChequeLines() throws Exception {
        // "\R" matches any line break, so the split does not depend on the platform's separator.
        String[] lines = PrintedOutput.of(() -> FormatUtils.main(new String[] {"1234567"})).split("\\R");
        assertEquals("      1.234.567 -> |UN MILLON DOSCIENTOS TREINTA Y CUATRO MIL QUINIENTOS SESENTA Y SIETE|", lines[0]);
        assertEquals("|UN MILLON DOSCIENTOS TREINTA Y CUATRO MIL QUINIENTOS SESENTA Y***|", lines[1].trim());
        assertEquals("|SIETE" + Padder.lpad("", 50, '*') + "|", lines[2].trim());
    }

    @Test
    public void spellsTheHundreds() {
        assertEquals("TRESCIENTOS", FormatUtils.convertToWords(300));
        // One hundred on its own is CIEN, but 101 is CIENTO UN.
        assertEquals("CIEN MIL CIENTO UN", FormatUtils.convertToWords(100101));
        // With the flag set, 1000 gives MIL with no leading UN.
        assertEquals("MIL", FormatUtils.convertToWords(1000, true));
    }
}
