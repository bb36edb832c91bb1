/*
 * Checks the host-and-user access list built from its text form and from add calls, and checks
 * that the toString output parses back into the same grants.
 */
package cl.solnoria.core.util.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HostUserACLTest {

    @Test
    public void grantsByUserAndHost() {
        // In this text a user with no hosts, 11111111-1, is granted from any host. 22222222-2 is
        // limited to the listed hosts, which match regardless of case, as the hosta check shows.
        HostUserACL acl = new HostUserACL("11111111-1 : 22222222-2 = 10.0.0.1, HostA");
        assertTrue(acl.isAuthorized("11111111-1", "192.168.7.7"));
        assertTrue(acl.isAuthorized("22222222-2", "hosta"));
        assertFalse(acl.isAuthorized("22222222-2", "10.0.0.2"));
        assertFalse(acl.isAuthorized("33333333-3", "10.0.0.1"));
        acl.remove("22222222-2", "10.0.0.1");
        assertFalse(acl.isAuthorized("22222222-2", "10.0.0.1"));
    }

    /** toString must give back an ACL with the same grants, the any-host entry included. */
    @Test
    public void toStringRebuildsTheSameAcl() {
        HostUserACL mixed = new HostUserACL();
        mixed.add("11111111-1");
        mixed.add("22222222-2", "10.0.0.1");
        mixed.add("22222222-2", "10.0.0.3");
        HostUserACL copy = new HostUserACL(mixed.toString());
        assertTrue(copy.isAuthorized("11111111-1", "10.9.9.9"));
        assertTrue(copy.isAuthorized("22222222-2", "10.0.0.3"));
        assertFalse(copy.isAuthorized("22222222-2", "10.0.0.2"));
    }
}
