/*
 * Deploys the web application in an embedded Jetty on a free port and drives the log servlet at
 * /log through HttpLogClient. A session opens with a password, and log handles are then opened for
 * a component or for the common log, filtered, read, given levels and closed. After closeAllLogs
 * and closeService, later calls fail with LogException. One server serves every test in the class
 * and stops after them.
 */
package cl.solnoria.core.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.logging.Level;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** HttpLogClient against the servlet, deployed from the shipped web.xml in Jetty. */
public class HttpLogServiceTest {

    /**
     * This listener class is expected to be among the logged components and to have logged the "
     * s1"-style records that the filter below selects.
     */
    private static final String LISTENER = LogTesterServletContextListener.class.getName();

    private static Server server;
    private static String url;

    @BeforeClass
    public static void startJetty() throws Exception {
        server = new Server(0);
        // The webapp path is relative to the working directory, so the test must run from the
        // directory that contains 001_core.
        WebAppContext webapp = new WebAppContext("001_core/src/main/webapp", "/");
        // Parent-first loading makes the web application use classes from the test's class path.
        webapp.setParentLoaderPriority(true);
        server.setHandler(webapp);
        server.start();
        // Server(0) binds any free port, which is read back from the first connector.
        url = "http://localhost:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + "/log";
    }

    @AfterClass
    public static void stopJetty() throws Exception {
        server.stop();
    }

    @Test
    public void clientListsOpensReadsChangesLevelAndCloses() throws Exception {
        HttpLogClient client = new HttpLogClient(url, "logpass");
        client.openService();

        LoggedComponent[] components = client.getLoggedComponents();
        boolean listed = false;
        for (int i = 0; i < components.length; i++) {
            listed |= components[i].getName().equals(LISTENER);
        }
        assertTrue(listed);

        int handle = client.openLog(LISTENER);
        LogFilter filter = new LogFilter();
        // Messages come back with three leading spaces, so the anchored pattern needs exactly one
        // digit after them. Two records match, and the second is "   s2".
        filter.setMessage("^   s\\d$");
        client.setLogFilter(handle, filter);
        LogRecord[] records = client.readLog(handle);
        assertEquals(2, records.length);
        assertEquals("   s2", records[1].getMessage());
        assertEquals("^   s\\d$", client.getLogFilter(handle).getMessage());
        // Reopening is expected to keep the same handle number.
        assertEquals(handle, client.reOpenLog(handle));

        client.setLogLevel(handle, Level.FINE);
        assertEquals(Level.FINE, client.getLogLevel(handle));
        // Putting INFO back keeps the level change from outlasting this test on the shared server.
        client.setLogLevel(handle, Level.INFO);
        client.closeLog(handle);

        // the common log ("" on the wire)
        int common = client.openLog();
        // The common log is expected to hold records from the deployment.
        assertTrue(client.readLog(common).length > 0);
        client.closeAllLogs();
        try {
            client.readLog(common);
            fail("closed handle still read");
        } catch (LogException expected) {
            // closeAllLogs also invalidates the common handle, and the error text is expected to
            // begin with ">< Invalid log handler".
            assertTrue(expected.getMessage(), expected.getMessage().startsWith(">< Invalid log handler"));
        }
        client.closeService();
        try {
            // After closeService the session is gone, so even listing components fails.
            client.getLoggedComponents();
            fail("closed session still served");
        } catch (LogException expected) {
        }
    }

    @Test(expected = LogException.class)
    public void wrongPasswordIsRefused() throws Exception {
        // A wrong password fails at openService, before any log is opened.
        new HttpLogClient(url, "wrong").openService();
    }
}
