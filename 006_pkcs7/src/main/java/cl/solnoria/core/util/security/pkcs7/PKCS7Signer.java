package cl.solnoria.core.util.security.pkcs7;

import cl.solnoria.core.util.security.pkcs7.providers.ibm.IBMPKCS7Signer;
import cl.solnoria.core.util.security.pkcs7.providers.sun.SunPKCS7Signer;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

/**
 * Firmador PKCS#7 (firma separada): acumula el digesto del mensaje con sign(byte[], int, int)
 * y entrega la firma codificada con sign(). Cada proveedor arma la estructura PKCS#7.
 */
public abstract class PKCS7Signer {
    /**
     * Used when no digest is given. With the derived signature name it means SHA-256 digests
     * signed with "SHA256withRSA".
     */
    private static final String DEFAULT_DIGEST_ALGORITHM = "SHA-256";

    // algoritmo del digesto, tal como lo registra el SignerInfo
    protected String digestAlgorithm;
    // emisor y numero de serie del certificado del firmante
    protected X500Principal issuer;
    protected BigInteger serial;
    protected MessageDigest messageDigester;
    // inicializado para firmar con la llave privada del alias
    protected Signature signer;
    // cadena de certificados del alias, el del firmante primero
    protected X509Certificate[] certificates;

    /**  Constructor */
    protected PKCS7Signer(
        String storeType,
        String keyStoreFileName,
        String storePassword,
        String alias,
        String aliasPassword)
      throws IOException, GeneralSecurityException
    {
        this(storeType, keyStoreFileName, storePassword, alias, aliasPassword, DEFAULT_DIGEST_ALGORITHM);
    }

    /**  Constructor */
    protected PKCS7Signer(
        String storeType,
        String keyStoreFileName,
        String storePassword,
        String alias,
        String aliasPassword,
        String digestAlgorithm)
      throws IOException, GeneralSecurityException
    {
        // The signer info records the digest and RSA as the digest encryption, so the default
        // signature is RSA over that same digest ("SHA-256" gives "SHA256withRSA").
        this(storeType, keyStoreFileName, storePassword, alias, aliasPassword, digestAlgorithm,
            digestAlgorithm.replaceAll("-", "") + "withRSA");
    }

    /**  Constructor */
    protected PKCS7Signer(
        String storeType,
        String keyStoreFileName,
        String storePassword,
        String alias,
        String aliasPassword,
        String digestAlgorithm,
        String signAlgorithm)
      throws IOException, GeneralSecurityException
    {
        // The store type must be known to the platform, or getInstance throws KeyStoreException
        // before the file is opened.
        KeyStore keyStore = KeyStore.getInstance(storeType);
        FileInputStream fis = new FileInputStream(keyStoreFileName);
        try {
            keyStore.load(fis, storePassword.toCharArray());
        } finally {
            // Closed whether or not load succeeds. A wrong store password makes load throw
            // IOException.
            fis.close();
        }

        // The alias must name a key entry with a chain. For any other alias KeyStore returns null
        // here.
        Certificate[] chain = keyStore.getCertificateChain(alias);
        certificates = new X509Certificate[chain.length];
        for (int i = 0; i < chain.length; i++) {
            // Every certificate in the chain must be X.509, or this cast throws
            // ClassCastException.
            certificates[i] = (X509Certificate) chain[i];
        }
        // Element 0 is the signer's own certificate. Its issuer and serial are what identify the
        // signer in the SignerInfo.
        issuer = certificates[0].getIssuerX500Principal();
        serial = certificates[0].getSerialNumber();

        this.digestAlgorithm = digestAlgorithm;
        // An unknown digest name throws NoSuchAlgorithmException here, before the key is read.
        messageDigester = MessageDigest.getInstance(digestAlgorithm);
        signer = Signature.getInstance(signAlgorithm);
        // The entry's key must be a private key that fits signAlgorithm, which is RSA unless a
        // name is given.
        signer.initSign((PrivateKey) keyStore.getKey(alias, aliasPassword.toCharArray()));
    }

    /**
     * Agrega un trozo del mensaje al digesto.
     */
    public void sign(byte[] data, int offset, int length) {
        // There is no reset, so chunks add up across calls until sign(). Offset and length must
        // lie within data.
        messageDigester.update(data, offset, length);
    }

    /**
     * Firma el PKCS#7 para el mensaje cuyo digesto se ha
     * acumulado previamente, y retorna su codificacion.
     */
    public abstract byte[] sign()
      throws IOException, SignatureException;

    /**
     * Picks the provider by JVM vendor. This overload uses SHA-256 and SHA256withRSA.
     */
    public static PKCS7Signer getInstance(
        String storeType,
        String keyStoreFileName,
        String storePassword,
        String alias,
        String aliasPassword)
      throws IOException, GeneralSecurityException
    {
        if (isIBM()) {
            return new IBMPKCS7Signer(storeType, keyStoreFileName, storePassword, alias, aliasPassword);
        }
        return new SunPKCS7Signer(storeType, keyStoreFileName, storePassword, alias, aliasPassword);
    }

    public static PKCS7Signer getInstance(
        String storeType,
        String keyStoreFileName,
        String storePassword,
        String alias,
        String aliasPassword,
        String digestAlgorithm)
      throws IOException, GeneralSecurityException
    {
        if (isIBM()) {
            return new IBMPKCS7Signer(storeType, keyStoreFileName, storePassword, alias, aliasPassword,
                digestAlgorithm);
        }
        return new SunPKCS7Signer(storeType, keyStoreFileName, storePassword, alias, aliasPassword,
            digestAlgorithm);
    }

    public static PKCS7Signer getInstance(
        String storeType,
        String keyStoreFileName,
        String storePassword,
        String alias,
        String aliasPassword,
        String digestAlgorithm,
        String signAlgorithm)
      throws IOException, GeneralSecurityException
    {
        if (isIBM()) {
            return new IBMPKCS7Signer(storeType, keyStoreFileName, storePassword, alias, aliasPassword,
                digestAlgorithm, signAlgorithm);
        }
        return new SunPKCS7Signer(storeType, keyStoreFileName, storePassword, alias, aliasPassword,
            digestAlgorithm, signAlgorithm);
    }

    /**
     * The IBM provider uses com.ibm.security.x509, which only IBM's JVM has; every other JVM
     * gets the Sun provider on sun.security.x509.
     */
    private static boolean isIBM() {
        // The "" default sends a JVM without java.vendor to the Sun provider.
        return System.getProperty("java.vendor", "").indexOf("IBM") >= 0;
    }
}
