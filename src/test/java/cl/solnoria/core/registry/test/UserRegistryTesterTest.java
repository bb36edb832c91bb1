/*
 * Drives the registry operation classes through a full create-and-undo cycle against the directory
 * started by RegistryDirectory.start, then runs UserRegistryTester as a separate program to check
 * its exit status. Each operation gets a TestArguments of user, application, role, enterprise and
 * extra arguments, and must return 0. Descriptions are passed through the "description" system
 * property, not through the arguments. The listing operations print their results, so their output
 * is captured with PrintedOutput and matched as text.
 */
package cl.solnoria.core.registry.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cl.solnoria.core.registry.Application;
import cl.solnoria.core.registry.RegistryDirectory;
import cl.solnoria.core.registry.UserRegistryConnection;
import cl.solnoria.core.util.PrintedOutput;

import java.util.Iterator;

import org.junit.Test;

/**
 * UserRegistryTester's operations as it runs them, on the directory's seed.
 */
public class UserRegistryTesterTest {

    @Test
    public void managesApplicationsRolesEnterprisesAndMembership() throws Exception {
        RegistryDirectory.start();
        // The property is changed to "Vendedor" before the modify step and cleared in the finally
        // block so it does not leak into other tests.
        System.setProperty("description", "Ventas");
        try {
            run(new AddApplicationTest(), null, "ventas", null, null);
            run(new AddAppRoleTest(), null, "ventas", "vendedor", null);
            run(new AssignAppRoleTest(), "22222222-2", "ventas", "vendedor", null);
            TestArguments others = new TestArguments();
            // The enterprise goes in the extra arguments as one colon-separated string of
            // identifier, name and mail address; the other fields stay null.
            others.args = new String[] {"96500000-3:Constructora del Pacifico S.A.:obras@example.org"};
            assertEquals(0, new AddEnterpriseTest().execute(others));
            // The same user and role are assigned again, now scoped to the new enterprise, so the
            // user holds the role both with and without an enterprise.
            run(new AssignAppRoleTest(), "22222222-2", "ventas", "vendedor", "96500000-3");
            System.setProperty("description", "Vendedor");
            run(new ModifyAppRoleTest(), null, "ventas", "vendedor", null);

            // modifying the role kept its member
            assertTrue(print(new GetUsersTest(), "ventas", "vendedor", null).endsWith("22222222-2\n"));
            assertTrue(print(new GetUsersTest(), "ventas", "vendedor", "96500000-3").endsWith("22222222-2\n"));
            // The role listing must show the new description, proving the modify step took effect
            // without dropping the member checked above.
            assertTrue(print(new GetAppRolesTest(), "ventas", null, null).contains("description = Vendedor\n"));

            // Teardown runs in reverse order of creation: the enterprise membership goes before
            // the enterprise, and the role goes before its application.
            run(new UnassignAppRoleTest(), "22222222-2", "ventas", "vendedor", "96500000-3");
            run(new RemoveEntTest(), null, null, null, "96500000-3");
            run(new RemoveAppRoleTest(), null, "ventas", "vendedor", null);
            run(new RemoveApplicationTest(), null, "ventas", null, null);
        } finally {
            System.clearProperty("description");
        }
        UserRegistryConnection connection = new UserRegistryConnection();
        // Every application still registered after the cleanup must be the seed's "portal".
        for (Iterator i = connection.getApplications().iterator(); i.hasNext();) {
            assertEquals("portal", ((Application) i.next()).getID());
        }
        connection.close();
    }

    /** The program's exit status is the operation's: 1 for missing options. */
    @Test
    public void exitsWithTheOperationsResult() throws Exception {
        // A separate JVM with this JVM's java binary and classpath lets the program's exit status
        // be read from waitFor without ending the test run; inheritIO sends the child's output to
        // this console.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), UserRegistryTester.class.getName(),
                "-others", "13131313-6:1234", "password").inheritIO().start();
        assertEquals(1, p.waitFor());
    }

    private static void run(UserRegistryTest test, String user, String application, String role,
            String enterprise) {
        // The extra arguments are an empty array here; only the enterprise step builds its own
        // TestArguments.
        assertEquals(0, test.execute(new TestArguments(user, application, role, enterprise, new String[0])));
    }

    private static String print(UserRegistryTest test, String application, String role, String enterprise)
            throws Exception {
        // The user is null for every listing, and whatever the operation prints while it runs
        // becomes the returned string.
        return PrintedOutput.of(() -> run(test, null, application, role, enterprise));
    }
}
