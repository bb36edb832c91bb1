/*
 * Command-line timing harness for the PKCS#7 signer. It reads a whole file into memory and builds
 * a signer from the key store arguments plus the optional digestAlgorithm and signAlgorithm system
 * properties. It then signs the data as many times as the times property says, and writes the
 * elapsed time and a hex dump of the last signature to standard error.
 */
package cl.solnoria.core.util.security.pkcs7;

import cl.solnoria.core.util.ByteArray;

import java.io.File;
import java.io.FileInputStream;

/**
 * PKCS7SignerTester utilizada para generar un firma.
 * 
 * cl.solnoria.core.util.security.pkcs7.PKCS7SignerTester [-DdigestAlgorithm=<algoritmo>] [-DsignAlgorithm=<algoritmo>] [-Dtimes=<cantidad>]
 *     storeType keyStoreFileName storePassword alias aliasPassword fileName
 */
public class PKCS7SignerTester {
	public static void main(String args[]) throws Exception {
		if (args.length != 6) {
			System.err.println("usage: <storeType> <keyStoreFileName> <storePassword> <alias> <aliasPassword> <fileName>");
			System.exit(1);
		}

		String storeType = args[0];
		String keyStoreFileName = args[1];
		String storePassword = args[2];
		String alias = args[3];
		String aliasPassword = args[4];
		String fileName = args[5];
		FileInputStream fis = new FileInputStream(fileName);
		// The buffer is sized from the file length cast to int, so the whole file is held in
		// memory at once.
		byte buffer[] = new byte[(int) new File(fileName).length()];

		fis.read(buffer);
		fis.close();

		String digestAlgorithm = System.getProperty("digestAlgorithm");
		String signAlgorithm = System.getProperty("signAlgorithm");

		System.err.println("digestAlgorithm: " + digestAlgorithm);
		System.err.println("signAlgorithm: " + signAlgorithm);

		PKCS7Signer signer;
		// The two properties pick the getInstance overload; a signAlgorithm given without a
		// digestAlgorithm is ignored.
		if (digestAlgorithm == null) {
			signer = PKCS7Signer.getInstance(storeType, keyStoreFileName, storePassword, alias, aliasPassword);
		} else if (signAlgorithm == null) {
			signer = PKCS7Signer.getInstance(storeType, keyStoreFileName, storePassword, alias, aliasPassword,
					digestAlgorithm);
		} else {
			signer = PKCS7Signer.getInstance(storeType, keyStoreFileName, storePassword, alias, aliasPassword,
					digestAlgorithm, signAlgorithm);
		}

		byte sign[] = new byte[0];
		// Integer.getInteger falls back to 1 when the times property is absent or not a number.
		int times = Integer.getInteger("times", 1).intValue();
		long t1 = System.currentTimeMillis();

		// Feeds the data to the signer in two halves, so a 7-byte file goes in as 3 bytes at
		// offset 0 and then 4 bytes at offset 3.
		int len = buffer.length / 2;
		int len2 = buffer.length - len;

		for (int i = 0; i < times; i++) {
			signer.sign(buffer, 0, len);
			signer.sign(buffer, len, len2);
			sign = signer.sign();
		}

		long t2 = System.currentTimeMillis();

		System.err.println();
		System.err.println("times= " + times + ". dt = " + (t2 - t1) + " ms.");

		System.err.print(new String(ByteArray.hexDump(sign)));

		// A shorter signature is followed by a dump of zero bytes that brings the total to 1289,
		// so 1200 signature bytes add 89 zeros.
		if (sign.length < 1289) {
			byte[] padding = new byte[1289 - sign.length];
			System.err.print(new String(ByteArray.hexDump(padding)));
		}
	}
}
