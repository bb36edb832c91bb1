/*
 * Stand-in, not IBM's class: com.ibm.security.x509.AlgorithmId exists only in IBM's JDK. This plain
 * replacement lets IBMPKCS7Signer build and run on other JVMs; it is the JDK's own
 * sun.security.x509.AlgorithmId under IBM's name (its OID constants, RSAEncryption_oid among them,
 * are inherited), with only the members IBMPKCS7Signer calls.
 */
package com.ibm.security.x509;

import java.security.NoSuchAlgorithmException;

import sun.security.util.ObjectIdentifier;

public class AlgorithmId extends sun.security.x509.AlgorithmId {

    public AlgorithmId(ObjectIdentifier oid) {
        super(oid);
    }

    /** The identifier of a named algorithm, such as "SHA-256", found by the JDK's own table. */
    public static AlgorithmId get(String algname) throws NoSuchAlgorithmException {
        return new AlgorithmId(sun.security.x509.AlgorithmId.get(algname).getOID());
    }
}
