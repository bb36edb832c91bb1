/*
 * Checks that KES keys survive a round trip through hex, that long data is cut to twelve
 * characters, and that the marshaller accepts a kes string only once.
 */
package cl.solnoria.core.util.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class KESTest {

    private static String token(String user, String subject) {
        // A kes string is the hex of a key for the user followed by the hex of a key for the
        // subject.
        return KES.keyToHex(KES.getKey(user, user)) + KES.keyToHex(KES.getKey(user, subject));
    }

    @Test
    public void nonAsciiComesBack() {
        assertEquals("Muñoz", KES.getData(KES.hexToKey(KES.keyToHex(KES.getKey("u", "Muñoz")))));
    }

    @Test
    public void longDataIsCutToTwelveChars() {
        assertEquals("Departamento", KES.getData(KES.getKey("u", "Departamento de Finanzas")));
    }

    @Test
    public void marshallerRefusesReplayAndMalformed() {
        KES.Marshaller marshaller = KES.getMarshaller();
        String kes = token("jperez", "reporte");
        assertArrayEquals(new String[] {"jperez", "reporte"}, KES.getData(kes, marshaller));
        // Given the same string a second time, or a malformed one, the marshaller returns null,
        // while the plain getData gives "??" for each field.
        assertNull(KES.getData(kes, marshaller));
        assertNull(KES.getData("ABCD", marshaller));
        assertArrayEquals(new String[] {"??", "??"}, KES.getData("ABCD"));
    }
}
