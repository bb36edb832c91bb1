/*
 * Runs URLNotifier as a separate java process against a local HTTP server that records each query
 * string. One run registers a subject for a url, and a later run notifies that url. The request's
 * kes parameter is decoded with KES.getData back to the user name and the subject, and exit codes
 * tell a success from an unregistered url.
 */
package cl.solnoria.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cl.solnoria.core.util.security.KES;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the program as its users do, in its own JVM (it ends with System.exit). */
public class URLNotifierTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Starts the running JVM's java binary with its class path, giving the child the temporary
     * folder as user.home and a fixed user.name. inheritIO shows the child's output in the test
     * log, and the child's exit code is returned.
     */
    private int run(File home, String... args) throws Exception {
        List command = new ArrayList();
        command.add(System.getProperty("java.home") + "/bin/java");
        command.add("-Duser.home=" + home);
        command.add("-Duser.name=jperez");
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(URLNotifier.class.getName());
        for (int i = 0; i < args.length; i++)
            command.add(args[i]);
        return new ProcessBuilder(command).inheritIO().start().waitFor();
    }

    /** "set" registers the subject for a url; a notification carries user and subject as kes. */
    @Test
    public void setThenNotify() throws Exception {
        final List got = new ArrayList();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Each request is answered with status 200 and a one-line body, and got keeps the queries
        // in arrival order.
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            got.add(query);
            // the first answer asks for the notification again
            byte[] reply = (got.size() == 1 ? "DKD\n" : "OK\n").getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        // The server was created on port 0, so the port it actually bound is read back to build
        // the url.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/aviso";
        File home = tmp.getRoot();
        try {
            assertEquals(0, run(home, "set", url, "reporte"));
            // The first reply differs from "OK", so a successful run sends the notification twice,
            // and got.size() == 2 below checks this.
            assertEquals(0, run(home, "-v", url + "?id=7"));
            // A url with no registered subject is expected to end with exit code 3 without making
            // a request, since got still has only two entries.
            assertEquals(3, run(home, url.replace("aviso", "otro")));
        } finally {
            server.stop(0);
        }
        assertEquals(2, got.size());
        String query = (String) got.get(1);
        // "id=7&kes=" is nine characters long, so substring(9) is the kes value appended after the
        // url's own query.
        assertEquals("id=7&kes=", query.substring(0, 9));
        assertArrayEquals(new String[] {"jperez", "reporte"}, KES.getData(query.substring(9)));
    }
}
