/*
 * Runs the registry's database side through the command-line test classes and through
 * UserRegistryConnection. The Derby database is rebuilt once per class from seed.sql, and the
 * directory is reset to its seed before each test. The commands take their input either as one
 * colon-separated argument or as TestArguments and return an exit code: 0 on success, and 2 for
 * the refusals checked here. print captures what a command writes. Nothing resets the database
 * between tests, so rows one test adds remain for the next, while directory entries do not.
 */
package cl.solnoria.core.registry.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cl.solnoria.core.registry.RegistryDirectory;
import cl.solnoria.core.registry.UserInfo;
import cl.solnoria.core.registry.UserRegistryConnection;
import cl.solnoria.core.registry.UserRegistryImpl;
import cl.solnoria.core.registry.exception.UserNotFoundUserRegistryException;
import cl.solnoria.core.registry.exception.UserRegistryException;
import cl.solnoria.core.util.BasicDataSource;
import cl.solnoria.core.util.PrintedOutput;
import cl.solnoria.core.util.PropertiesLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Properties;

import org.apache.derby.tools.ij;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The registry's database side as UserRegistryTester and UserRegistryConnection run it:
 * the directory's seed, and a fresh database at jdbc.properties' URL (under the tests'
 * derby.system.home) made from stubs/userRegistry/seed.sql, where 13131313-6 is an afiliado and
 * 14141414-3 a pensionado; 11111111-1 is in the directory group of the global role funcionario.
 */
public class UserRegistryDatabaseTest {

    /**
     * Users whose global-role rows come from the seed script; each test that needs one of them in
     * the directory adds it first.
     */
    private static final String AFILIADO = "13131313-6";
    private static final String PENSIONADO = "14141414-3";

    private UserRegistryConnection connection;

    @BeforeClass
    public static void createDatabase() throws Exception {
        Properties jdbc = new PropertiesLoader().load("/etc/userRegistry/jdbc.properties", UserRegistryImpl.class);
        String url = jdbc.getProperty("jdbc.url").trim();
        try {
            // Shutting the database down releases Derby's hold on its files so that they can be
            // deleted; the SQLException comes either from the shutdown itself or from a database
            // that was never booted.
            DriverManager.getConnection(url + ";shutdown=true");
        } catch (SQLException e) { /* not booted, or shut down now */ }
        // The database's directory is the URL after "jdbc:derby:", resolved under
        // derby.system.home or else under the working directory.
        File db = new File(System.getProperty("derby.system.home", "."), url.substring("jdbc:derby:".length()));
        if (db.exists()) {
            // Reverse order puts children before their parents, so each directory is already empty
            // when it is deleted.
            Files.walk(db.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        // create=true is added only for this connection; the registry's own connections use the
        // URL as loaded.
        jdbc.setProperty("jdbc.url", url + ";create=true");
        Connection c = new BasicDataSource(jdbc).getConnection();
        InputStream seed = new FileInputStream("stubs/userRegistry/seed.sql");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ij.runScript returns the number of statements that failed; if that is not 0, the
        // script's output serves as the assertion message.
        assertEquals(out.toString(), 0, ij.runScript(c, seed, "UTF-8", out, "UTF-8"));
        seed.close();
        c.close();
    }

    @Before
    public void setUp() throws Exception {
        RegistryDirectory.start();
        connection = new UserRegistryConnection();
    }

    @After
    public void tearDown() throws Exception {
        connection.close();
    }

    @Test
    public void addsModifiesAndRemovesAUser() throws Exception {
        addUser(AFILIADO);
        // a new user must change the password given at creation
        assertTrue(connection.mustUserChangePassword(AFILIADO));
        // Creating the user also records a last-password-change time.
        assertNotNull(connection.getUserInfo(AFILIADO).getLastPasswordChange());

        // The first field after the ID is the new name, which getName reads back.
        assertEquals(0, run(new ModifyUserTest(), AFILIADO + ":Ana Maria:Gomez:Lagos:agomez@example.org:221111111:F"));
        assertEquals("Ana Maria", connection.getUser(AFILIADO).getName());

        // TestArguments carries the user ID as its first argument, with the other slots empty for
        // a removal.
        TestArguments arguments = new TestArguments(AFILIADO, null, null, null, new String[0]);
        assertEquals(0, new RemoveUserTest().execute(arguments));
        try {
            connection.getUser(AFILIADO);
            fail();
        } catch (UserNotFoundUserRegistryException e) {
        }
    }

    @Test
    public void changesPasswordsByTheRules() throws Exception {
        addUser(AFILIADO);
        // wrong old password, and new passwords other than four digits
        assertEquals(2, run(new ChangedUserPasswordTest(), AFILIADO + ":9999:4321"));
        assertEquals(2, run(new ChangedUserPasswordTest(), AFILIADO + ":1234:123"));
        assertEquals(2, run(new ChangedUserPasswordTest(), AFILIADO + ":1234:12a4"));
        // After the three refusals, the original password 1234 still opens a connection.
        new UserRegistryConnection(AFILIADO, "1234").close();

        // The argument holds ID, old password and new password, in that order.
        assertEquals(0, run(new ChangedUserPasswordTest(), AFILIADO + ":1234:4321"));
        assertFalse(connection.mustUserChangePassword(AFILIADO));
        new UserRegistryConnection(AFILIADO, "4321").close();

        // the admin's reset ("*": no old password) makes the user change it again
        assertEquals(0, run(new ChangedUserPasswordTest(), AFILIADO + ":*:5678"));
        assertTrue(connection.mustUserChangePassword(AFILIADO));
        // Only the reset password works; 4321 is refused below.
        new UserRegistryConnection(AFILIADO, "5678").close();
        try {
            new UserRegistryConnection(AFILIADO, "4321");
            fail();
        } catch (UserRegistryException e) {
            assertEquals("Wrong password for user '" + AFILIADO + "'", e.getMessage());
        }
    }

    @Test
    public void reloadKeepsTheDataSourceThatTheContainerGave() throws Exception {
        // A one-element array, so that the anonymous subclass can increment a count owned by the
        // test method.
        final int[] connections = new int[1];
        Properties jdbc = new PropertiesLoader().load("/etc/userRegistry/jdbc.properties", UserRegistryImpl.class);
        // Installs a DataSource as a container would. The reload must keep it rather than build
        // one from jdbc.properties, and the counter proves this by seeing connections.
        UserRegistryImpl.initDataSource(new BasicDataSource(jdbc) {
            public Connection getConnection() throws SQLException {
                connections[0]++;
                return super.getConnection();
            }
        });
        try {
            UserRegistryImpl.getInstance().reload();
            connection.getUserInfo(AFILIADO);
            assertTrue(connections[0] > 0);
        } finally {
            // Clearing the DataSource and reloading returns the registry to its own DataSource for
            // later tests.
            UserRegistryImpl.initDataSource(null);
            UserRegistryImpl.getInstance().reload();
        }
    }

    @Test
    public void blocksUnblocksAndForcesAPasswordChange() throws Exception {
        addUser(AFILIADO);
        // The password change clears the must-change flag set at creation, so the later check can
        // only see it set again by forceUserChangePassword.
        connection.changeUserPassword(AFILIADO, "1234", "4321");
        connection.blockUser(AFILIADO);
        assertTrue(connection.isUserBlocked(AFILIADO));
        connection.unblockUser(AFILIADO);
        assertFalse(connection.isUserBlocked(AFILIADO));
        // Blocking and unblocking leave the password state as it was.
        assertFalse(connection.mustUserChangePassword(AFILIADO));
        connection.forceUserChangePassword(AFILIADO);
        assertTrue(connection.mustUserChangePassword(AFILIADO));
    }

    @Test
    public void recordsFailedAndGoodLogins() throws Exception {
        // the first record of a user without a row inserts it
        assertNull(connection.getUserInfo("22222222-2"));
        // true records a failed login; two in a row make both the total and the repeated count 2,
        // and the first one inserts the row.
        connection.registerUserLogin("22222222-2", true);
        connection.registerUserLogin("22222222-2", true);
        UserInfo info = connection.getUserInfo("22222222-2");
        assertEquals(2, info.getFailedLoginCount());
        assertEquals(2, info.getRepeatedFailedLoginCount());
        assertNotNull(info.getLastFailedLogin());
        assertNull(info.getLastLogin());

        // false records a good login: the repeated count drops to 0, the failure total stays at 2,
        // and the last failed login time is cleared.
        connection.registerUserLogin("22222222-2", false);
        info = connection.getUserInfo("22222222-2");
        assertEquals(1, info.getLoginCount());
        assertEquals(2, info.getFailedLoginCount());
        assertEquals(0, info.getRepeatedFailedLoginCount());
        assertNotNull(info.getLastLogin());
        assertNull(info.getLastFailedLogin());
    }

    @Test
    public void checksGlobalRoles() throws Exception {
        // The seed's three global roles, in the order the registry returns them.
        assertEquals(Arrays.asList(new String[] {"afiliado", "funcionario", "pensionado"}),
                new ArrayList(connection.getGlobalRoles()));
        addUser(AFILIADO);
        assertEquals("CheckGlobalRoleTest: isUserInGlobalRole('" + AFILIADO + "', 'afiliado')? true\n",
                print(new CheckGlobalRoleTest(), AFILIADO, "afiliado"));
        // the pensionado's rows don't count until the user is in the directory
        assertFalse(connection.isUserInGlobalRole(PENSIONADO, "pensionado"));
        addUser(PENSIONADO);
        assertTrue(connection.isUserInGlobalRole(PENSIONADO, "pensionado"));
        assertEquals(Collections.singletonList("pensionado"), connection.getUserGlobalRoles(PENSIONADO));
        assertEquals(Collections.singletonList("afiliado"), connection.getUserGlobalRoles(AFILIADO));
        // the roles answer for the local enterprise only
        assertEquals(Collections.EMPTY_LIST, connection.getUserGlobalRoles(AFILIADO, "96500000-3"));

        // the directory group's members
        assertEquals(Collections.singletonList("funcionario"), connection.getUserGlobalRoles("11111111-1"));
        assertFalse(connection.isUserInGlobalRole("22222222-2", "funcionario"));
        // "*" as the user makes CheckGlobalRoleTest print every member of the role.
        String users = print(new CheckGlobalRoleTest(), "*", "funcionario");
        // The printed text is the assertion message, so a failure shows what was printed.
        assertTrue(users, users.contains("11111111-1") && !users.contains("22222222-2"));
        assertNotNull(connection.getGlobalRoleUserInfo("11111111-1", "funcionario"));
    }

    @Test
    public void readsTheAffiliationsOfAnAfiliadoAndAPensionado() throws Exception {
        addUser(AFILIADO);
        addUser(PENSIONADO);
        // Each affiliation prints its enterprise, its start date as day/month/year, its office and
        // its branch; the afiliado's two come in this order.
        assertTrue(print(new GetGlobalRoleUserInfoTest(), AFILIADO, "afiliado").endsWith(
                "attributes={affiliations=["
                + "id=76543210-3 name=Comercial Los Andes Ltda. startDate=15/03/2001 office=10 branch=1, "
                + "id=96500000-3 name=Constructora del Pacifico S.A. startDate=29/04/2009 office=12 branch=3]}\n"));
        assertTrue(print(new GetGlobalRoleUserInfoTest(), PENSIONADO, "pensionado").endsWith(
                "attributes={affiliations=["
                + "id=70016160-9 name=Instituto de Normalizacion Previsional startDate=17/03/1985 office=7 branch=1]}\n"));
        // no info for a user outside the role
        TestArguments arguments = new TestArguments(AFILIADO, null, "pensionado", null, new String[0]);
        // The exit code is 2 when the user is not in the role.
        assertEquals(2, new GetGlobalRoleUserInfoTest().execute(arguments));
    }

    private static void addUser(String userID) {
        // The last field is the password 1234, which later logins and password changes start from.
        assertEquals(0, run(new AddUserTest(), userID + ":Ana:Gomez:Lagos:agomez@example.org:221111111:F:1234"));
    }

    /**
     * The whole colon-separated string goes into args[0], the form that the commands parse.
     */
    private static int run(UserRegistryTest test, String others) {
        TestArguments arguments = new TestArguments();
        arguments.args = new String[] {others};
        return test.execute(arguments);
    }

    private static String print(UserRegistryTest test, String user, String role) throws Exception {
        // PrintedOutput.of returns what the command printed while it ran, and the exit code is
        // asserted to be 0 inside the capture.
        return PrintedOutput.of(() -> assertEquals(0, test.execute(new TestArguments(user, null, role, null, new String[0]))));
    }
}
