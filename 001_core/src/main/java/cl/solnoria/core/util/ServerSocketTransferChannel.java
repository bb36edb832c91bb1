/*
 * Listens on a port and hands out one SocketTransferChannel per accepted client; it carries no
 * messages itself, so send and receive always throw. open must run before
 * getSocketTransferChannel, which uses the server socket it creates. timeout bounds each accept
 * and clientTimeout becomes each accepted socket's read timeout. Debug lines go to standard error
 * prefixed with the port.
 */
package cl.solnoria.core.util;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Uses ServerSocket/Socket pair to expose the transfer channel.
 */
public class ServerSocketTransferChannel extends TransferChannel {

    /**
     * Read once at class load from the system property "socket.channel.debug"; being public and
     * static, it switches debug output for every instance.
     */
    public static boolean debug = Boolean.getBoolean("socket.channel.debug");
    
    private int port;
    private int timeout;
    private int clientTimeout;
    private int backlog;
    private ServerSocket serverSocket;
    
    public ServerSocketTransferChannel(int port, int timeout, int clientTimeout, int backlog) {
        this.port = port;
        this.timeout = timeout;
        this.clientTimeout = clientTimeout;
        this.backlog = backlog;
    }
    
    public void open() throws IOException {
        serverSocket = new ServerSocket(port, backlog);
        // With a positive timeout, accept throws SocketTimeoutException, an IOException, when no
        // client arrives in time; zero waits forever.
        serverSocket.setSoTimeout(timeout);
        debug("opened.");
    }

    public void send(Serializable msg) throws IOException {
        throw new IOException("Unsupported operation on server socket transfer channel.");
    }

    public Serializable receive() throws IOException {
        throw new IOException("Unsupported operation on server socket transfer channel.");
    }
    
    public void close() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
            // Nulling the field makes a second close a no-op.
            serverSocket = null;
            debug("closed.");
        }
    }

    public SocketTransferChannel getSocketTransferChannel() throws IOException {
        int retries = 0;
        int MAX_RETRIES = 3;
        String msg = null;

        // Up to three failed accepts, timeouts included, are tolerated; after three in a row the
        // IOException carries the last failure's message.
        while (retries < MAX_RETRIES) {
            // Waiting for a client connection..
            Socket socket = null;
            try {
                debug("Waiting request ...");
                socket = serverSocket.accept();
                String ip = socket.getInetAddress().getHostAddress();
                socket.setSoTimeout(clientTimeout);
                debug("New request received from '" + ip + "'.");
                return new SocketTransferChannel(socket);
            } catch(IOException e) {
                if (debug) 
                    e.printStackTrace();
                // The socket is non-null only when accept succeeded but later setup failed, so it
                // is closed before retrying.
                if (socket != null)
                    try { socket.close(); } catch (IOException ee) { /* ignore */ }
                retries++;
                msg = e.getMessage();
            }
        }
        debug("Too may failed retries.");
        throw new IOException(msg);
    }
    
    private void debug(String msg) {
        if (debug)
            System.err.println("[" + port + "] " + msg);
    }
}
