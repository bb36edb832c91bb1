/*
 * Runs InternetUtils against a local HttpServer on a free port. GET requests get a fixed
 * 40000-byte body; POST bodies are stored in received and answered with their size and content
 * type. A new server is started before each test and stopped after it, so tests do not share one.
 */
package cl.solnoria.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class InternetUtilsTest {

    private HttpServer server;
    private String base;
    private byte[] received;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back when base is built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // The whole request body is read before replying, whatever the method.
            for (int n; (n = in.read(b)) != -1; )
                body.write(b, 0, n);
            byte[] reply;
            if (exchange.getRequestMethod().equals("POST")) {
                received = body.toByteArray();
                reply = ("recibidos " + received.length + " " + exchange.getRequestHeaders().getFirst("Content-Type")).getBytes();
            } else {
                // Each byte holds its index's low eight bits, so any position can be checked:
                // index 39999 holds 39999 mod 256 = 63.
                reply = new byte[40000];
                for (int i = 0; i < reply.length; i++)
                    reply[i] = (byte) i;
            }
            // Passing the reply's length sends a fixed-length body with a Content-Length header.
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void downloadReadsTheWholeBody() throws Exception {
        // The body is many times the 1024 passed in, and its length and last byte show that none
        // of it was lost.
        byte[] data = InternetUtils.download(base + "datos", 1024);
        assertEquals(40000, data.length);
        assertEquals((byte) 39999, data[39999]);
    }

    @Test
    public void uploadWithReply() throws Exception {
        byte[] data = new byte[40 * 1024];
        // The last byte is set so that a truncated upload would differ from the server's copy.
        data[40 * 1024 - 1] = 7;
        // true asks for the reply body: the server answers with the 40 KiB count, 40960, and the
        // content type it received.
        byte[] reply = InternetUtils.upload(base + "subir", "application/octet-stream", data, true);
        assertEquals("recibidos 40960 application/octet-stream", new String(reply));
        assertArrayEquals(data, received);
    }

    /** Without a reply the POST must still reach the server. */
    @Test
    public void uploadWithoutReplyIsSent() throws Exception {
        // This overload returns no reply; the check is that the server still recorded the body.
        InternetUtils.upload(base + "subir", "text/plain", "hola".getBytes());
        assertArrayEquals("hola".getBytes(), received);
    }
}
