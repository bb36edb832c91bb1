/*
 * Encrypts and decrypts strings with Triple DES in CBC mode and PKCS5 padding, using one key read
 * from a resource bundle when the class loads. encode() makes a fresh random 8-byte IV per call
 * and returns ciphertext and IV as hex strings; desEncripta() hex-decodes that pair and hands it
 * to decode() with the same key.
 */
package cl.solnoria.core.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.ResourceBundle;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class EncriptUtils {

	//	El algoritmo de encriptactión
	private static String TRIPLE_DES_TRANSFORMATION = "DESede/CBC/PKCS5Padding";
	private static String ALGORITHM = "DESede";
	/**
	 * Written by encode() under the class lock with a copy of the IV it has just generated.
	 */
	public static byte[] ba = new byte[8]; 
	private static String charset = "UTF-8";
	/**
	 * Read once during class initialization; a missing bundle or keyCrypt entry makes the class
	 * fail to load.
	 */
	private static String key = ResourceBundle.getBundle("cl.solnoria.core.util.http.resources.userPrincipal").getString("keyCrypt").trim();

	private static void generarIV()
	{
		Random r = new SecureRandom();
		r.nextBytes(ba);
	}

	public static String[] encode(String input) throws Exception
	{
		Cipher encrypter = null;
		String[] salida = new String[2];
		try{
			// Create an 8-byte initialization vector
			byte[] ivBytes = new byte[8];
			// Eight bytes match the DESede block size; a new IV per call makes equal inputs give
			// different ciphertexts.
			new SecureRandom().nextBytes(ivBytes);
			synchronized(EncriptUtils.class) {
				System.arraycopy(ivBytes, 0, ba, 0, ivBytes.length);
			}
			IvParameterSpec iv = new IvParameterSpec(ivBytes);									
			// create secret key
			SecretKey keySpec = new SecretKeySpec(key.getBytes(charset), ALGORITHM);
			// Create the cipher
			encrypter = Cipher.getInstance(TRIPLE_DES_TRANSFORMATION);
			// Initialize the cipher for encryption 	 	
			encrypter.init(Cipher.ENCRYPT_MODE, keySpec,iv);
			salida = new String[2];
			// texto cifrado y vector IV en hexadecimal
			salida[0] = new String(Hex.encodeHex(encrypter.doFinal(input.getBytes(charset))));
			salida[1] = new String(Hex.encodeHex(ivBytes));
			return salida;
		}catch(Exception e){
			// Any failure, such as a key length DESede rejects in init(), reaches the caller as
			// this message text.
			throw new Exception("Error al encriptar: " + e.getMessage());
		}
	}
	/**
	 * Desencripta username password
	 * @param xml texto cifrado en hexadecimal
	 * @param vector vector IV en hexadecimal
	 * @return texto desencriptado
	 * @throws Exception
	 */
	public static String desEncripta(String xml,String vector)throws Exception{
		// Both arguments must be even-length hex as produced by encode(); any decoding or cipher
		// failure is printed and replaced by one generic exception.
		char[] xmlEncriptHEX = xml.toCharArray();
		char[] ivHEX = vector.toCharArray();
		byte[] bytesXMLDecript = null;
		try {
			byte[] bytesXMLEncode = Hex.decodeHex(xmlEncriptHEX);
			byte[] bytesIV = Hex.decodeHex(ivHEX);			
			bytesXMLDecript = decode( bytesXMLEncode, key,bytesIV); 
			return new String(bytesXMLDecript, charset);
		} catch (Exception e) {
			e.printStackTrace();
			throw  new Exception("Error al desencriptar credenciales");
		}
	}	

	/**
	 * ivector must be 8 bytes or init() fails; a wrong key, a wrong IV or altered input usually
	 * surfaces as BadPaddingException from doFinal().
	 */
	public static byte[] decode( byte[] input, String key, byte[] ivector ) throws 
	IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, 
	NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException 
	{

		IvParameterSpec iv = new IvParameterSpec( ivector );
		SecretKey keySpec = new SecretKeySpec( key.getBytes(), ALGORITHM );
		Cipher decrypter = Cipher.getInstance( TRIPLE_DES_TRANSFORMATION );
		decrypter.init( Cipher.DECRYPT_MODE, keySpec, iv );
		return decrypter.doFinal( input );
	}


}
