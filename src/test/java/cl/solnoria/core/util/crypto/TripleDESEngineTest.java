package cl.solnoria.core.util.crypto;

import static org.junit.Assert.assertEquals;

import cl.solnoria.core.util.EncriptUtils;
import cl.solnoria.core.util.HexEncoder;
import cl.solnoria.core.util.UserPrincipal;

import org.junit.Test;

public class TripleDESEngineTest {

    private static final String KEY = "001002003004005006007008";

    /** What main does: encrypt, carry the vector and data as hex, decrypt with a new engine. */
    @Test
    public void roundTripThroughHex() throws Exception {
        CryptResult result = new TripleDESEngine().encrypt(KEY, "Muñoz 1234", "UTF-8");
        String iv = HexEncoder.bytesToHex(result.getIvector());
        String data = HexEncoder.bytesToHex(result.getCrypted());
        assertEquals(16, iv.length());
        assertEquals("Muñoz 1234", new TripleDESEngine().decrypt(KEY, HexEncoder.hexToBytes(iv),
                HexEncoder.hexToBytes(data), "UTF-8"));
    }

    @Test(expected = TripleDESEngineException.class)
    public void wrongKeySizeFails() throws Exception {
        new TripleDESEngine().encrypt("corta", "texto", "UTF-8");
    }

    /** Credentials as EncriptUtils writes them and UserPrincipal reads them. */
    @Test
    public void userCredentialsRoundTrip() throws Exception {
        String[] out = EncriptUtils.encode("jperez:se:creto");
        UserPrincipal user = UserPrincipal.decodeUserCredentials(out[0] + ":" + out[1]);
        assertEquals("jperez", user.getName());
        assertEquals("se:creto", user.getPassword());
    }
}
