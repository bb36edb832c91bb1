/*
 * Holds two byte arrays, the encrypted bytes and an ivector, set only by classes in this package.
 */
package cl.solnoria.core.util.crypto;

public class CryptResult {
	private byte[] crypted;
	private byte[] ivector;

	CryptResult(byte[] crypted, byte[] ivector) {
		this.crypted = crypted;
		this.ivector = ivector;
	}

	public byte[] getCrypted() {
		return crypted;
	}

	public byte[] getIvector() {
		return ivector;
	}
}
