/*
 * Checks parsing and printing of an identifier number with a check digit, of a credit identifier
 * made of two numbers joined by a dash, and of Version ordering.
 */
package cl.solnoria.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cl.solnoria.core.business.TO.CreditoIDTO;
import cl.solnoria.core.business.TO.RutTO;

import org.junit.Test;

public class RutTest {

    @Test
    public void identifiersParseAndPrint() {
        Rut rut = new Rut("12.345.678-5", true);
        assertEquals(12345678, rut.getNumber());
        assertEquals("12.345.678-5", rut.toString());
        assertEquals("12345678-5", rut.toString(false));
        CreditoIDTO credito = new CreditoIDTO("12-345");
        assertEquals(new CreditoIDTO(12, 345), credito);
        assertEquals("12-345", credito.toString());
        // Version compares each part as a number, so 10 beats 9, though "1.10" sorts before "1.9"
        // as plain text.
        assertTrue(new Version("1.10").compareTo(new Version("1.9")) > 0);
    }

    @Test
    public void checkDigitIsVerifiedAndUpperCased() {
        // A lowercase 'k' check digit is stored upper-cased, and a form with dots and a lowercase
        // digit equals the plain form.
        assertEquals('K', new RutTO(10000013, 'k').getDV());
        assertEquals(new RutTO("10000013-K", true), new RutTO("10.000.013-k", true, true));
        try {
            // With verification requested, a check digit that does not match must throw
            // IllegalArgumentException.
            new RutTO("12345678-4", true);
            fail("a wrong check digit was accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
