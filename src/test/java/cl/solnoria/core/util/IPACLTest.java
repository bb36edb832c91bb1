/*
 * Checks two kinds of IP access list: IPACL, where entries are tried in order and the first match
 * decides, and IPAddressesACL, built from a colon-separated list of signed entries where denials
 * are checked before grants. main's printed output is matched as text, both the entry list and the
 * probe results.
 */
package cl.solnoria.core.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IPACLTest {

    /** main lists the ACLs, the private ranges plus an added network, and probes addresses. */
    @Test
    public void mainListsTheAclsAndTheProbes() throws Exception {
        String printed = PrintedOutput.of(() -> IPACL.main(new String[0]));
        assertTrue(printed, printed.contains("myIPACL:\n    + 10.*.*.*\n    + 192.168.*.*\n"
                + "    + 172.16-31.*.*\n    + 127.0.0.1\n    + 146.83.*.*\n"));
        assertTrue(printed, printed.endsWith("probes:\n    127.0.0.1 -> authorized.\n"
                + "    192.167.4.2 -> not authorized.\n    172.17.40.20 -> authorized.\n"
                + "    172.56.40.20 -> not authorized.\n    112.156.43.2 -> not authorized.\n"));
    }

    @Test
    public void firstMatchingEntryDecides() {
        IPACL acl = new IPACL();
        // The deny for the single address comes first, so it wins over the later grant for the 10
        // prefix; the neighbouring address falls through to that grant.
        acl.addEntry("10.0.0.5", false);
        acl.addEntry("10");
        assertFalse(acl.isAuthorized("10.0.0.5"));
        assertTrue(acl.isAuthorized("10.0.0.6"));
    }

    @Test(expected = UnsupportedOperationException.class)
    public void builtInAclsAreReadOnly() {
        // The shared built-in lists reject changes.
        IPACL.ALL_IPS_GRANTED.addEntry("10");
    }

    @Test(expected = IllegalArgumentException.class)
    public void descendingRangeIsRefused() {
        // A range whose lower bound exceeds its upper one, 5 down to 3, is refused.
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
        // Each entry needs a + or - sign.
        IPAddressesACL.getInstance("red", "192.168.*.*");
    }
}
