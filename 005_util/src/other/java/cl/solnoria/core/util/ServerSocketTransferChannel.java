/*
 * Listens on a TCP port and turns each accepted connection into a SocketTransferChannel; it never
 * sends or receives objects itself. open must run before getSocketTransferChannel, which blocks in
 * accept for at most the configured timeout per attempt and gives up after three failed attempts.
 * close releases the listening socket, and open can then be called again. Diagnostics go to
 * standard error, tagged with the port, only when the socket.channel.debug system property is
 * true.
 */
package cl.solnoria.core.util;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerSocketTransferChannel extends TransferChannel {
    
    public static boolean debug = Boolean.getBoolean("socket.channel.debug");
    
    /**
     * timeout limits each accept wait and clientTimeout limits reads on accepted sockets; in
     * java.net a value of 0 means wait without limit.
     */
    private int     port, timeout, clientTimeout, backlog;
    private ServerSocket serverSocket;
    
    public ServerSocketTransferChannel(int pport, int ptimeout, int pclientTimeout, int pbacklog) {
        port = pport;
        timeout = ptimeout;
        clientTimeout = pclientTimeout;
        backlog = pbacklog;
    }
    
    public void open() throws IOException {
        serverSocket = new ServerSocket(port, backlog);
        serverSocket.setSoTimeout(timeout);
        debug("opened.");
    }
    
    public void send(Serializable object) throws IOException {
        throw new IOException("Unsupported operation on server socket transfer channel.");
    }

    public Serializable receive() throws IOException {
        throw new IOException("Unsupported operation on server socket transfer channel.");
    }
    
    public void close() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
            // Nulling the field turns a repeated close into a no-op.
            serverSocket = null;
            debug("closed.");
        }
    }
    
    public SocketTransferChannel getSocketTransferChannel() throws IOException {
        Socket socket = null;
        String ipAddress;
        int max_retries = 3;
        int retries     = 0;
        String msg=null;
        
        while (retries < max_retries) {
            try {
                debug("Waiting request ...");
                socket = serverSocket.accept();
                ipAddress = socket.getInetAddress().getHostAddress();
                // Set before wrapping so that reads on the new channel cannot block forever.
                socket.setSoTimeout(clientTimeout);
                debug("New request received from '" + ipAddress + "'.");
                return new SocketTransferChannel(socket);
            }
            catch(IOException e){
                if (debug) {
                    e.printStackTrace();
                }
                // If an accept succeeded but a later step failed, the connection is closed here so
                // it does not leak.
                if (socket != null) {
                    try { socket.close(); } catch (IOException ee) { }
                }
                msg     = e.getMessage();
                retries = retries + 1;
            }
        }
        
        debug("Too may failed retries.");
        
        // Only the last failure's message is kept; with a 1000 ms timeout, three timeouts mean
        // about three seconds before this throw.
        throw new IOException(msg);
    }
    
    private void debug(String txt) {
        if (debug) {
            System.err.println("[" + port + "] " + txt);
        }
    }
}
