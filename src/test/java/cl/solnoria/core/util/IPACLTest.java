package cl.solnoria.core.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IPACLTest {

    /** The probes of main: the private ranges plus an added network. */
    @Test
    public void privateRangesAndAddedEntry() {
        IPACL acl = new IPACL(IPACL.ONLY_PRIVATE_IPS_GRANTED);
        acl.addEntry("146.83");
        assertTrue(acl.isAuthorized("127.0.0.1"));
        assertFalse(acl.isAuthorized("192.167.4.2"));
        assertTrue(acl.isAuthorized("172.17.40.20"));
        assertFalse(acl.isAuthorized("172.56.40.20"));
        assertTrue(acl.isAuthorized("146.83.1.2"));
        assertFalse(IPACL.ONLY_PRIVATE_IPS_GRANTED.isAuthorized("146.83.1.2"));
    }

    @Test
    public void firstMatchingEntryDecides() {
        IPACL acl = new IPACL();
        acl.addEntry("10.0.0.5", false);
        acl.addEntry("10");
        assertFalse(acl.isAuthorized("10.0.0.5"));
        assertTrue(acl.isAuthorized("10.0.0.6"));
    }

    @Test(expected = UnsupportedOperationException.class)
    public void builtInAclsAreReadOnly() {
        IPACL.ALL_IPS_GRANTED.addEntry("10");
    }

    @Test(expected = IllegalArgumentException.class)
    public void descendingRangeIsRefused() {
        new IPACL().addEntry("10.5-3");
    }

    @Test
    public void addressesAclDeniesBeforeGranting() {
        IPAddressesACL acl = IPAddressesACL.getInstance("red", "+192.168.*.*:-192.168.1.10-20:+10.0.0.1");
        assertTrue(acl.isGranted("192.168.1.9"));
        assertFalse(acl.isGranted("192.168.1.15"));
        assertTrue(acl.isGranted("10.0.0.1"));
        assertFalse(acl.isGranted("10.0.0.2"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void addressesAclNeedsSign() {
        IPAddressesACL.getInstance("red", "192.168.*.*");
    }
}
