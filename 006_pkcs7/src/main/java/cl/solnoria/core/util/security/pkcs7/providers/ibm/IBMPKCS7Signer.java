/*
 * Builds a PKCS#7 SignedData with one signer over message bytes whose digest was already
 * accumulated in the inherited messageDigester. Each constructor passes the key store arguments to
 * the superclass and then calls initialize(). initialize() prepares the parts that stay the same
 * between signatures: the algorithm identifiers, a data ContentInfo, the issuer name and the
 * content-type attribute. Each sign() call adds the signing-time and message-digest attributes and
 * signs their DER encoding with the inherited signer. It then wraps that signature with the
 * certificates and returns the encoded structure. The attribute and signer-info arrays are reused
 * and overwritten on every call.
 */
package cl.solnoria.core.util.security.pkcs7.providers.ibm;

import cl.solnoria.core.util.security.pkcs7.PKCS7Signer;

import com.ibm.security.x509.AlgorithmId;
import com.ibm.security.x509.X500Name;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SignatureException;
import java.util.Date;

import sun.security.pkcs.ContentInfo;
import sun.security.pkcs.PKCS7;
import sun.security.pkcs.PKCS9Attribute;
import sun.security.pkcs.PKCS9Attributes;
import sun.security.pkcs.SignerInfo;

/**
 * Clase que implementa el formato PKCS#7.
 */
public class IBMPKCS7Signer extends PKCS7Signer {
    // las firmas PKCS#7
    private AlgorithmId[] digestAlgorithmIds;
    /**
     * This is the same object as the only element of digestAlgorithmIds, used where SignerInfo
     * takes a single digest identifier.
     */
    private AlgorithmId digestAlgorithmId;

    private AlgorithmId digestEncryptionAlgorithmId;
    /**
     * It is typed as data but built with null content, so the encoded result holds the
     * certificates and signature without the signed message itself.
     */
    private ContentInfo contentInfo;
    /**
     * Together with the inherited serial, this identifies the signing certificate inside the
     * SignerInfo.
     */
    private X500Name x500Name;
    /**
     * Slot 0 holds the fixed content-type attribute; slots 1 and 2 are replaced on every sign()
     * call.
     */
    private PKCS9Attribute[] authenticatedAttributeList; 
    private SignerInfo[] signerInfos;


    /**  Constructor */
    public IBMPKCS7Signer(
        String storeType, 
        String keyStoreFileName, 
        String storePassword, 
        String alias, 
        String aliasPassword) 
      throws IOException, GeneralSecurityException 
    {
        super(storeType, keyStoreFileName, storePassword, alias, aliasPassword);
        // initialize() reads the inherited digestAlgorithm, certificates and issuer, so it relies
        // on the superclass constructor having set them.
        initialize();
    }

    /**  Constructor */
    public IBMPKCS7Signer(
        String storeType, 
        String keyStoreFileName, 
        String storePassword, 
        String alias, 
        String aliasPassword,
        String digestAlgorithm
        ) 
      throws IOException, GeneralSecurityException 
    {
        super(storeType, keyStoreFileName, storePassword, alias, aliasPassword, digestAlgorithm);
        initialize();
    }

    /**  Constructor */
    public IBMPKCS7Signer(
        String storeType, 
        String keyStoreFileName, 
        String storePassword, 
        String alias, 
        String aliasPassword, 
        String digestAlgorithm, 
        String signAlgorithm) 
      throws IOException, GeneralSecurityException
    {
        super(storeType, keyStoreFileName, storePassword, alias, aliasPassword, digestAlgorithm, signAlgorithm);
        initialize();
    }

    private void initialize() 
      throws IOException, GeneralSecurityException 
    {

        // This is a one-element array because the SignedData lists exactly one digest algorithm,
        // the one the signer uses.
        digestAlgorithmIds = new AlgorithmId[] { AlgorithmId.get(digestAlgorithm) };
        digestAlgorithmId = digestAlgorithmIds[0];

        // The digest encryption algorithm is recorded as the signer's key type (RSA, DSA, EC), which
        // verifiers pair with the digest algorithm to check the signature.
        digestEncryptionAlgorithmId = AlgorithmId.get(certificates[0].getPublicKey().getAlgorithm());
        contentInfo = new ContentInfo(ContentInfo.DATA_OID, null);
        x500Name = new X500Name(issuer.getName());
        
        authenticatedAttributeList = new PKCS9Attribute[3];
        authenticatedAttributeList[0] = new PKCS9Attribute(PKCS9Attribute.CONTENT_TYPE_OID, ContentInfo.DATA_OID);

        // There is one slot, because each sign() call produces exactly one signer entry.
        signerInfos = new SignerInfo[1];        
    }
    
    /**
     * Firma el PKCS#7 para el mensaje cuyo digesto se ha
     * acumulado previamente, y retorna su codificacion.
     */
    public byte[] sign() 
      throws IOException, SignatureException 
    {
        // obtiene el digesto del mensaje
        byte[] digest = messageDigester.digest();

        // agregar los atributos autenticados
        authenticatedAttributeList[1] = new PKCS9Attribute(PKCS9Attribute.SIGNING_TIME_OID, new Date());
        // Only the attribute set is signed, so this digest attribute is what ties the signature to
        // the message content.
        authenticatedAttributeList[2] = new PKCS9Attribute(PKCS9Attribute.MESSAGE_DIGEST_OID, digest);

        PKCS9Attributes attributes = new PKCS9Attributes(authenticatedAttributeList);

        // firmar los atributos
        signer.update(attributes.getDerEncoding());
        // The signature covers the DER encoding of the three attributes, not the message bytes.
        byte[] signatureBytes = signer.sign();

        // armar el PKCS#7
        signerInfos[0] = new SignerInfo(
          x500Name, 
          serial,                                       // serialNumber
          digestAlgorithmId,                            // digestAlgorithmId
          attributes,                                   // authenticatedAttributes
          digestEncryptionAlgorithmId,                  // digestEncryptionAlgorithmId
          signatureBytes,                               // encryptedDigest
          (PKCS9Attributes)null                         // unauthenticatedAttributes
        );
        
        // Each array has the shape set up in initialize(): one digest algorithm and one signer,
        // plus the inherited certificates embedded in the output.
        PKCS7 pkcs7 = new PKCS7(digestAlgorithmIds, contentInfo, certificates, signerInfos);
        ByteArrayOutputStream bOut = null;
        
        try {
            bOut = new ByteArrayOutputStream();
            // encodeSignedData writes the complete DER SignedData into the in-memory stream, whose
            // bytes are returned.
            pkcs7.encodeSignedData(bOut);
            return bOut.toByteArray();

        } finally {
            if ( bOut != null ) {
                try {
                    bOut.close();
                } catch (IOException ioe) {
                	// no hay mucho que hacer
                }
            }
        }
    }
}
