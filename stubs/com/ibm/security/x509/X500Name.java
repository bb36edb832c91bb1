/*
 * Stand-in, not IBM's class: com.ibm.security.x509.X500Name exists only in IBM's JDK. This plain
 * replacement lets IBMPKCS7Signer build and run on other JVMs; it is the JDK's own
 * sun.security.x509.X500Name under IBM's name, with only the constructor IBMPKCS7Signer calls.
 */
package com.ibm.security.x509;

import java.io.IOException;

public class X500Name extends sun.security.x509.X500Name {

    /** Parses a distinguished name such as "CN=Firma, O=Empresa, C=CL". */
    public X500Name(String dname) throws IOException {
        super(dname);
    }
}
