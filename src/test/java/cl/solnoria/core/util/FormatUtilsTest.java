package cl.solnoria.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormatUtilsTest {

    @Test
    public void convertsAmountToSpanishWords() {
        assertEquals("UN MILLON DOSCIENTOS TREINTA Y CUATRO MIL QUINIENTOS SESENTA Y SIETE",
                FormatUtils.convertToWords(1234567));
    }
}
