/*
 * Builds a PKCS12 key store once per class with keytool, holding an RSA key and an EC key. A fixed
 * UTF-8 text is signed with PKCS7Signer, both through the command-line tester and through each
 * provider class. Every signature is checked with the JDK's PKCS7 parser as a detached signature
 * over the same bytes. The java.vendor system property is switched around each getInstance call,
 * because that property decides which provider class is returned, and it is restored afterwards.
 */
package cl.solnoria.core.util.security.pkcs7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cl.solnoria.core.util.security.pkcs7.providers.ibm.IBMPKCS7Signer;
import cl.solnoria.core.util.security.pkcs7.providers.sun.SunPKCS7Signer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sun.security.pkcs.PKCS7;
import sun.security.pkcs.SignerInfo;

public class PKCS7SignerTest {

    /**
     * It is a class rule, so the folder outlives every test and the key store made once in
     * makeKeyStore stays on disk.
     */
    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();

    private static final byte[] DATA = "Documento firmado: Muñoz, 1.000 pesos\n".getBytes(StandardCharsets.UTF_8);
    private static String keyStore;
    private static String file;

    @BeforeClass
    public static void makeKeyStore() throws Exception {
        keyStore = new File(dir.getRoot(), "ks.p12").getPath();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "firma", "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=Firma Prueba, O=Solnoria, C=CL", "-validity", "30",
                "-storetype", "PKCS12", "-keystore", keyStore, "-storepass", "clave123", "-keypass", "clave123")
                .redirectErrorStream(true).start();
        // The keytool output is drained before waitFor so the process cannot stall on a full pipe;
        // exit code 0 means the key pair was stored.
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        // A second alias in the same store gives the EC key used by ecKeySignatureVerifies.
        p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "firma-ec", "-keyalg", "EC",
                "-dname", "CN=Firma Prueba, O=Solnoria, C=CL", "-validity", "30",
                "-storetype", "PKCS12", "-keystore", keyStore, "-storepass", "clave123", "-keypass", "clave123")
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        file = dir.newFile("doc.txt").getPath();
        Files.write(new File(file).toPath(), DATA);
    }

    private static PKCS7Signer signer(String vendor, String... algorithms) throws Exception {
        String old = System.setProperty("java.vendor", vendor);
        try {
            // With no algorithm arguments the RSA key is used with the signer's defaults. One
            // argument gives only the digest, and two give the digest and the signature algorithm
            // for the EC key.
            if (algorithms.length == 0) {
                return PKCS7Signer.getInstance("PKCS12", keyStore, "clave123", "firma", "clave123");
            }
            if (algorithms.length == 2) {
                // the EC key, with its signature algorithm given
                return PKCS7Signer.getInstance("PKCS12", keyStore, "clave123", "firma-ec", "clave123", algorithms[0],
                        algorithms[1]);
            }
            return PKCS7Signer.getInstance("PKCS12", keyStore, "clave123", "firma", "clave123", algorithms[0]);
        } finally {
            System.setProperty("java.vendor", old);
        }
    }

    /**
     * The data goes in as two pieces, the first ten bytes and then the rest, so a signature that
     * verifies shows both updates were digested in order; sign() with no arguments returns the
     * encoded PKCS#7.
     */
    private static byte[] sign(PKCS7Signer signer) throws Exception {
        signer.sign(DATA, 0, 10);
        signer.sign(DATA, 10, DATA.length - 10);
        return signer.sign();
    }

    /** The detached signature verifies for the signed data only. */
    private static SignerInfo verify(byte[] pkcs7, byte[] data) throws Exception {
        SignerInfo[] infos = new PKCS7(pkcs7).verify(data);
        // PKCS7.verify returns null when no signer info verifies against the data, and that null
        // is passed on to the caller.
        return infos == null ? null : infos[0];
    }

    @Test
    public void testerPrintsDetachedSignatureOfTheFile() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            PKCS7SignerTester.main(new String[] {"PKCS12", keyStore, "clave123", "firma", "clave123", file});
        } finally {
            System.setErr(err);
        }
        String[] lines = out.toString().trim().split("\n");
        // The tester's last stderr line is the signature in hex. A DER sequence begins with byte
        // 0x30, so BigInteger.toByteArray adds no sign byte and gives the bytes back unchanged.
        byte[] pkcs7 = new BigInteger(lines[lines.length - 1].trim(), 16).toByteArray();

        assertNotNull(verify(pkcs7, DATA));
        byte[] changed = DATA.clone();
        // Flipping the low bit of the first byte must make verification fail.
        changed[0] ^= 1;
        assertNull(verify(pkcs7, changed));
    }

    @Test
    public void eachProviderSignsAndIsPickedByTheJvmVendor() throws Exception {
        PKCS7Signer sun = signer("Debian");
        PKCS7Signer ibm = signer("IBM Corporation");
        assertTrue(sun instanceof SunPKCS7Signer);
        assertTrue(ibm instanceof IBMPKCS7Signer);

        assertNotNull(verify(sign(sun), DATA));
        assertNotNull(verify(sign(ibm), DATA));
        // a second signature from the same instance digests only the data fed after the first
        assertNotNull(verify(sign(ibm), DATA));
    }

    @Test
    public void defaultSignAlgorithmFitsTheDigest() throws Exception {
        SignerInfo info = verify(sign(signer("Debian", "SHA-512")), DATA);
        assertNotNull(info);
        // With only SHA-512 given, the test expects the signer info to record SHA-512 as its
        // digest algorithm.
        assertEquals("SHA-512", info.getDigestAlgorithmId().getName());
    }

    /** A signer info from a non-RSA key names that key's algorithm, so the signature verifies. */
    @Test
    public void ecKeySignatureVerifies() throws Exception {
        assertNotNull(verify(sign(signer("Debian", "SHA-256", "SHA256withECDSA")), DATA));
        assertNotNull(verify(sign(signer("IBM Corporation", "SHA-256", "SHA256withECDSA")), DATA));
    }
}
