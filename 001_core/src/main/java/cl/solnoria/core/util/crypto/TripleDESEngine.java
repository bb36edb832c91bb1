/*
 * Encrypts and decrypts strings with Triple DES in CBC mode with PKCS5 padding through the JCE
 * Cipher API. Both encrypt and decrypt turn the key and text into bytes with the caller's charset,
 * get a fresh Cipher from getCipher, and push the data through doFinal. Every checked JCE
 * exception is wrapped in TripleDESEngineException. encrypt returns the ciphertext together with a
 * random IV, and decrypt needs that same IV, key string and charset to recover the text.
 */
package cl.solnoria.core.util.crypto;

import cl.solnoria.core.util.HexEncoder;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TripleDESEngine {

  public static final String ALGORITHM_SPEC = "DESede/CBC/PKCS5Padding";
  public static final String ALGORITHM_NAME = "DESede";
  public static final int KEY_SIZE = 24;

  /**
   * Null after the no-argument constructor, in which case getCipher uses the default provider
   * lookup.
   */
  private Provider provider;
  
  public TripleDESEngine(Provider provider) {
    this.provider = provider;
    // Registers the provider JVM-wide so getCipher can later look it up by name; adding a provider
    // that is already installed has no effect.
    Security.addProvider(provider);
  }
  
  public TripleDESEngine() {}
  
  public CryptResult encrypt(String key, String text, String charset) throws TripleDESEngineException {
    // The key bytes depend on the charset, so decrypt must use the same charset as encrypt to
    // rebuild the same key.
    SecretKey skey = new SecretKeySpec(encode(key, charset), ALGORITHM_NAME);
    Cipher cipher = getCipher();
    try {
      // Initialising with a SecureRandom and no IV lets the cipher generate a random IV, so the IV
      // differs on each call.
      cipher.init(Cipher.ENCRYPT_MODE, skey, new SecureRandom());
    } catch (InvalidKeyException e) {
      throw new TripleDESEngineException(e);
    }
    // CBC needs this IV to decrypt, and it is returned with the ciphertext rather than kept in
    // this object.
    byte[] iv = cipher.getIV();
    // PKCS5 padding rounds up to whole 8-byte blocks, so 5 bytes of text give 8 bytes of
    // ciphertext and 8 bytes give 16.
    byte[] ciphertext = doFinal(cipher, encode(text, charset));
    return new CryptResult(ciphertext, iv);
  }

  public String decrypt(String key, byte[] initialVector, byte []cipheredData, String charset) throws TripleDESEngineException {
    SecretKey skey = new SecretKeySpec(encode(key, charset), ALGORITHM_NAME);
    Cipher cipher = getCipher();
    IvParameterSpec ivector = new IvParameterSpec(initialVector);
    try {
      cipher.init(Cipher.DECRYPT_MODE, skey, ivector);
    } catch (InvalidKeyException e) {
      throw new TripleDESEngineException(e);
    } catch (InvalidAlgorithmParameterException e) {
      throw new TripleDESEngineException(e);
    }
    // A wrong key or IV usually shows up here as a BadPaddingException, which is wrapped like the
    // others.
    byte[] plain = doFinal(cipher, cipheredData);
    return decode(plain, charset);
  }
  
  private byte[] encode(String s, String charset) throws TripleDESEngineException {
    try {
      return s.getBytes(charset);
    } catch (UnsupportedEncodingException e) {
      throw new TripleDESEngineException(e);
    }
  }

  private String decode(byte[] data, String charset) throws TripleDESEngineException {
    try {
      return new String(data, charset);
    } catch (UnsupportedEncodingException e) {
      throw new TripleDESEngineException(e);
    }
  }
  
  private byte[] doFinal(Cipher cipher, byte[] input) throws TripleDESEngineException {
    byte[] output = null;
    try {
      output = cipher.doFinal(input);
    }
    catch (IllegalStateException e) {
      throw new TripleDESEngineException(e);
    } 
    catch (IllegalBlockSizeException e) {
      throw new TripleDESEngineException(e);
    } 
    catch (BadPaddingException e) {
      throw new TripleDESEngineException(e);
    }
    return output;
  }  

  private Cipher getCipher() throws TripleDESEngineException {
    Cipher cipher = null;
    try {
      if (provider != null) {
        // Naming the provider forces its implementation, and NoSuchProviderException arises if
        // that provider is not registered.
        cipher = Cipher.getInstance(ALGORITHM_SPEC, provider.getName());
      }
      else {
        cipher = Cipher.getInstance(ALGORITHM_SPEC);
      }
    }
    catch (NoSuchAlgorithmException e) {
      throw new TripleDESEngineException(e);
    } 
    catch (NoSuchProviderException e) {
      throw new TripleDESEngineException(e);
    } 
    catch (NoSuchPaddingException e) {
      throw new TripleDESEngineException(e);
    }
    return cipher;
  }  
  
  /**
   * Runs a round trip: it encrypts the first argument, prints the raw ciphertext decoded with the
   * platform charset along with its length, then passes the IV and ciphertext through HexEncoder
   * and decrypts them with a second engine.
   */
  public static void main(String[] args) throws TripleDESEngineException {
    if (args.length == 0) {
      System.err.println("usage: <text>");
      System.exit(1);
    }
    String key = "001002003004005006007008"; 
    String plain = args[0];
    String charset = "UTF-8";
    TripleDESEngine ecipher = new TripleDESEngine();
    CryptResult result = ecipher.encrypt(key, plain, charset);
    System.out.println(new String(result.getCrypted()));
    System.out.println(new String(result.getCrypted()).length());
    String sIvector = HexEncoder.bytesToHex(result.getIvector());
    String sCrypted = HexEncoder.bytesToHex(result.getCrypted());
    TripleDESEngine dcipher = new TripleDESEngine();
    String plain2 = dcipher.decrypt(key, HexEncoder.hexToBytes(sIvector), HexEncoder.hexToBytes(sCrypted), charset);
    System.out.println("ok? " + plain.equals(plain2));
    System.exit(0);
  }

}
