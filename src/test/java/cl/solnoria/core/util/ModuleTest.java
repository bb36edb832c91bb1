/*
 * Checks both check-digit helpers on fixed numbers.
 */
package cl.solnoria.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ModuleTest {

    @Test
    public void mod11GivesRutCheckDigit() {
        // By RUT weights 2 to 7 from the right, 12345678 sums to 138; 11 − 138 mod 11 = 5, and a
        // result of 10 is written K.
        assertEquals('5', Module.mod11(12345678));
        assertEquals('K', Module.mod11(10000013));
    }

    @Test
    public void mod10GivesZeroForARemainderOfZero() {
        assertEquals(3, Module.mod10(12));
        assertEquals(0, Module.mod10(1234));
    }
}
