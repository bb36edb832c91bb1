/*
 * Checks object transfer over loopback TCP. ServerSocketTransferChannel listens and hands out a
 * SocketTransferChannel for an accepted client, which a background thread uses while the test
 * plays the client. The server must be opened before the client connects, and each receive waits
 * for the other side's send. The thread leaves its result, or its IOException, in a shared array
 * that the test reads after join.
 */
package cl.solnoria.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.Serializable;
import java.net.ServerSocket;

import org.junit.Test;

public class TransferChannelTest {

    /**
     * Binding port 0 lets the system pick a free port, which is then released for the channel to
     * bind.
     */
    private static int freePort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /** A client sends an object, the server side answers it, over loopback TCP. */
    @Test
    public void objectsTravelBothWays() throws Exception {
        int port = freePort();
        final ServerSocketTransferChannel server = new ServerSocketTransferChannel(port, 5000, 5000, 1);
        server.open();
        final Serializable[] seen = new Serializable[1];
        // getSocketTransferChannel waits for a client, so it runs on its own thread while the main
        // thread connects.
        Thread serverSide = new Thread(() -> {
            try {
                SocketTransferChannel channel = server.getSocketTransferChannel();
                seen[0] = channel.receive();
                channel.send(seen[0] + " recibido");
                channel.close();
            } catch (IOException e) {
                // Keeping the exception in seen[0] makes the later assertion fail with it shown,
                // rather than losing it inside the thread.
                seen[0] = e;
            }
        });
        serverSide.start();
        TransferChannel client = new SocketTransferChannel("127.0.0.1", port, 5000);
        client.open();
        client.send("hola");
        Serializable first = client.receive();
        client.close();
        // The timed join bounds the wait to five seconds if the server side never finishes.
        serverSide.join(5000);
        server.close();
        assertEquals("hola", seen[0]);
        assertEquals("hola recibido", first);
    }

    /** The receiving side takes only the kinds of data that the channel carries. */
    @Test
    public void otherClassesAreRefused() throws Exception {
        int port = freePort();
        final ServerSocketTransferChannel server = new ServerSocketTransferChannel(port, 5000, 5000, 1);
        server.open();
        // seen[1] keeps the accepted channel so the main thread can close it, and seen[0] holds
        // what receive returned or threw.
        final Object[] seen = new Object[2];
        Thread serverSide = new Thread(() -> {
            try {
                seen[1] = server.getSocketTransferChannel();
                seen[0] = ((SocketTransferChannel) seen[1]).receive();
            } catch (IOException e) {
                seen[0] = e;
            }
        });
        serverSide.start();
        TransferChannel client = new SocketTransferChannel("127.0.0.1", port, 5000);
        client.open();
        // A File is serializable but is not among the kinds of data the channel carries, so the
        // receiving side is expected to end with InvalidClassException.
        client.send(new File("informe.txt"));
        serverSide.join(5000);
        client.close();
        ((SocketTransferChannel) seen[1]).close(); // closed only after the client has sent
        server.close();
        assertTrue(String.valueOf(seen[0]), seen[0] instanceof InvalidClassException);
    }

    @Test
    public void serverSideGivesUpAfterThreeTimeouts() throws Exception {
        // With 100 ms timeouts and no client, getSocketTransferChannel is expected to throw only
        // after at least 300 ms, that is, three timed-out waits.
        ServerSocketTransferChannel server = new ServerSocketTransferChannel(freePort(), 100, 100, 1);
        server.open();
        long start = System.currentTimeMillis();
        try {
            server.getSocketTransferChannel();
            fail();
        } catch (IOException e) {
            assertEquals(true, System.currentTimeMillis() - start >= 300);
        } finally {
            server.close();
        }
        try {
            // send on the listening channel is expected to throw IOException.
            server.send("x");
            fail();
        } catch (IOException e) {
            // the listening side moves no objects itself
        }
    }
}
