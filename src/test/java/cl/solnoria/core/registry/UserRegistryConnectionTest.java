/*
 * Runs UserRegistryConnection against the in-memory directory that RegistryDirectory.start brings
 * back to its seed before each test, so each test begins from the same entries. setUp opens one
 * admin connection and tearDown closes it; tests that need another connection open and close their
 * own. Some tests reach into the UserRegistryImpl singleton, either clearing its instance field or
 * flipping its groups flag, and restore the flag in a finally block.
 */
package cl.solnoria.core.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cl.solnoria.core.registry.exception.UserRegistryException;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The registry's directory side through UserRegistryConnection (the connection tester and the registry API), on the seed:
 * 11111111-1 is in portal->administrador, and in portal->consulta for enterprise 76543210-3.
 */
public class UserRegistryConnectionTest {

    /**
     * The enterprise in which the seed gives 11111111-1 the consulta role.
     */
    private static final String ENT = "76543210-3";

    private UserRegistryConnection connection;

    @Before
    public void setUp() throws Exception {
        // Resets the directory and reloads the registry before the connection opens, so the
        // connection sees the seed.
        RegistryDirectory.start();
        connection = new UserRegistryConnection();
    }

    @After
    public void tearDown() throws Exception {
        connection.close();
    }

    /** What UserRegistryConnectionTester does. */
    @Test
    public void opensAConnectionOnlyWithTheRightPassword() throws Exception {
        // The count before the test, so that the check below measures only the connections this
        // test opened.
        int open = RegistryDirectory.openConnections();
        new UserRegistryConnection("11111111-1", "1234").close();
        try {
            // "9999" is not the seed's password for this user, so the constructor must throw.
            new UserRegistryConnection("11111111-1", "9999");
            fail();
        } catch (UserRegistryException e) {
            assertEquals("Wrong password for user '11111111-1'", e.getMessage());
        }
        // the admin connection that looked the user up is closed too
        assertTrue(RegistryDirectory.closesConnectionsDownTo(open));
    }

    /** A registry that could not start, with the directory down, starts on the next call. */
    @Test
    public void startsOnceTheDirectoryIsBack() throws Exception {
        // Clearing the singleton by reflection makes the next connection build a new registry,
        // which has to reach the directory.
        Field instance = UserRegistryImpl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Stops listening so that building the registry cannot connect.
        RegistryDirectory.listen(false);
        try {
            new UserRegistryConnection();
            fail();
        } catch (UserRegistryException e) {
            assertEquals("Communication error with user registry", e.getMessage());
        } finally {
            // The directory listens again even if an assertion fails, so later tests find it.
            RegistryDirectory.listen(true);
        }
        UserRegistryConnection started = new UserRegistryConnection();
        // A registry built now reads the seed's single application.
        assertEquals(1, started.getApplications().size());
        started.close();
    }

    @Test
    public void readsUsersRolesAndConcepts() throws Exception {
        assertEquals("Perez", connection.getUser("11111111-1").getFirstName());
        assertEquals(Arrays.asList(new String[] {"administrador"}),
                connection.getUserRoles("11111111-1", "portal"));
        assertEquals("[clientes, modificar]",
                connection.getUserRolesConcepts("11111111-1", "portal", true).toString());
        // the IDs that getUsers gives are those that getUser finds
        String userID = (String) connection.getUsers("portal", "administrador").iterator().next();
        // Looking the ID up again proves that getUsers returns IDs in the form getUser accepts.
        assertEquals("11111111-1", connection.getUser(userID).getID());
    }

    @Test
    public void membershipWithAndWithoutEnterprise() throws Exception {
        assertTrue(connection.isUserInRole("11111111-1", "portal", "administrador"));
        // Without an enterprise, only roles held with no enterprise count, and consulta is held
        // only for ENT.
        assertFalse(connection.isUserInRole("11111111-1", "portal", "consulta"));
        assertTrue(connection.isUserInRole("11111111-1", "portal", "consulta", ENT));
        // With ENT, the administrador role held without an enterprise does not count.
        assertFalse(connection.isUserInRole("11111111-1", "portal", "administrador", ENT));

        connection.assignAppRole("22222222-2", "portal", "administrador", ENT);
        assertTrue(connection.isUserInApplication("22222222-2", "portal", ENT));
        // A role assigned within an enterprise does not make the user a member of the application
        // without one.
        assertFalse(connection.isUserInApplication("22222222-2", "portal"));
        assertEquals(Collections.singletonList("22222222-2"),
                connection.getUsers("portal", "administrador", ENT));

        connection.unassignAppRole("22222222-2", "portal", "administrador", ENT);
        // Unassigning the only role leaves the user outside portal for ENT.
        assertFalse(connection.isUserInApplication("22222222-2", "portal", ENT));
    }

    @Test
    public void findsTheEnterprisesOfARoleWithAndWithoutGroups() throws Exception {
        UserRegistryImpl registry = (UserRegistryImpl) UserRegistryImpl.getInstance();
        // The registry's shipped setting links enterprise roles through groups.
        assertTrue(registry.ldapUserEnterpriseAppRoleUseGroups);
        assertEquals(Collections.singletonList(new Enterprise(ENT)),
                connection.getEnterprises("11111111-1", "portal", "consulta"));
        // an enterprise equals no other kind of object
        Enterprise enterprise = (Enterprise) connection.getEnterprises("11111111-1", "portal", "consulta")
                .iterator().next();
        assertFalse(enterprise.equals(ENT));
        assertFalse(enterprise.equals(null));

        // The field is changed in place on the shared singleton; the finally block sets it back so
        // that later tests see groups again.
        registry.ldapUserEnterpriseAppRoleUseGroups = false;
        try {
            // the link now holds cn=administrador,<ldap.role.suffix>
            connection.assignAppRole("22222222-2", "portal", "administrador", ENT);
            assertTrue(connection.isUserInRole("22222222-2", "portal", "administrador", ENT));
            assertEquals(Collections.singletonList(new Enterprise(ENT)),
                    connection.getEnterprises("22222222-2", "portal", "administrador"));
        } finally {
            registry.ldapUserEnterpriseAppRoleUseGroups = true;
        }
    }

    @Test
    public void refusesIDsThatAreNoRutAndPasswordsOfOtherThanFourDigits() throws Exception {
        User user = new User();
        // 12345678-9 fails the RUT check and 12345678-5 passes it, so the next refusals can only
        // come from the password.
        user.setID("12345678-9");
        assertRefused("Invalid userID '12345678-9'", user, "1234");
        user.setID("12345678-5");
        assertRefused("Invalid user password", user, "123");
        // Both three digits and a letter among four characters break the four-digit rule.
        assertRefused("Invalid user password", user, "12a4");
        try {
            // The enterprise ID is checked as a RUT too, and this one is refused.
            connection.createEnterprise(new Enterprise("96500000-4"));
            fail();
        } catch (UserRegistryException e) {
            assertEquals("Invalid enterpriseID '96500000-4'", e.getMessage());
        }
    }

    /**
     * Expects createUser to throw UserRegistryException with exactly the given message.
     */
    private void assertRefused(String message, User user, String password) throws Exception {
        try {
            connection.createUser(user, password);
            fail();
        } catch (UserRegistryException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
