package cl.solnoria.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;

/** Una clase para transferir objetos sobre un socket inter-maquinas. */
public class SocketTransferChannel extends TransferChannel {

    /** Muestra mensajes de depuraci&oacute;n y estad&iacute;sticas
     *  diversas */
    public static boolean debug =
        Boolean.getBoolean("socket.channel.debug");

    /** Direcci&oacute;n de la m&aacute;quina, la que puede ser un nombre
     *  DNS o una direcci&oacute;n IP */
    private String server;

    /** N&uacute;mero de puerto */
    private int port;

    /** milisegundos para <code>timeout</code> */
    private int timeout;

    /** Socket del canal */
    private Socket socket;

    /** Entradas y salidas a nivel socket. */
    private InputStream is;

    /** Entradas y salidas a nivel socket. */
    private OutputStream os;

    /** Entrada de objetos */
    private ObjectInputStream ois;

    /** Salida de objetos */
    private ObjectOutputStream oos;

    /** Canal cerrado. */
    private boolean closed = true;

    /** Clases que el canal acepta recibir: los datos de resultados de comandos
     *  (textos, n&uacute;meros, colecciones, fechas) y las clases propias. */
    private static final ObjectInputFilter FILTER =
        ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;java.math.*;cl.solnoria.core.**;!*");

    /** Contruye el objeto <code>SocketTransferChannel</code>. */
    public SocketTransferChannel(String server, int port, int timeout) {
        // Only stores the address; no connection is made until open().
        this.server = server;
        this.port = port;
        this.timeout = timeout;
    }

    /** Contruye el objeto <code>SocketTransferChannel</code> y lo
     *  abre. */
    public SocketTransferChannel(Socket socket) throws IOException {
        this.socket = socket;
        // For an accepted socket, server and port hold the remote peer's address and port, used
        // only in the debug prefix.
        this.server = socket.getInetAddress().getHostAddress();
        this.port = socket.getPort();
        // Input/Output streams
        debug("Get I/O streams ...");
        is = socket.getInputStream();
        os = socket.getOutputStream();
        // Input stream.
        debug("Get INPUT object streams ...");
        // Reading side first: the ObjectInputStream constructor blocks until it reads the stream
        // header that the peer's ObjectOutputStream writes when created. open() writes its header
        // before reading, so the two ends do not wait on each other.
        ois = new ObjectInputStream(is);
        // The filter is set before any readObject call. It admits classes directly in java.lang,
        // java.util and java.math, and any class under cl.solnoria.core or its subpackages, and
        // rejects all others.
        ois.setObjectInputFilter(FILTER);
        // Output stream.
        debug("Get OUTPUT object streams ...");
        oos = new ObjectOutputStream(os);
        // canal abierto.
        closed = false;
        debug("opened.");
    }

    /** Retorna la dir.IP. remota. */
    public String getHostAddress() {
        checkState();
        return socket.getInetAddress().getHostAddress();
    }

    /** Retorna el nombre DNS remoto. */
    public String getHostName() {
        checkState();
        return socket.getInetAddress().getHostName();
    }

    /** Retorna el nombre DNS can&oacute;nico remoto. */
    public String getCanonicalHostName() {
        checkState();
        return socket.getInetAddress().getCanonicalHostName();
    }

    /** Retorna el n&uacute;mero de puerto del socket remoto. */
    public int getPort() {
        checkState();
        return socket.getPort();
    }

    /** Verifica el estado del canal. */
    private void checkState() {
        if (socket == null)
            throw new IllegalStateException(
                    "No server socket transfer channel side"
            );
    }

    /** Abre el canal. */
    public void open() throws IOException {
        // Socket
        socket = new Socket(server, port);
        // canal abierto: desde aqui close() libera el socket.
        closed = false;
        // Set before the input stream is built, so both the header read and every later receive
        // wait at most timeout milliseconds. A value of 0 waits forever, and expiry raises
        // SocketTimeoutException.
        socket.setSoTimeout(timeout);
        // Output/Input streams
        debug("Get I/O streams ...");
        os = socket.getOutputStream();
        is = socket.getInputStream();
        // Output stream.
        debug("Get OUTPUT object streams ...");
        // Output before input: the header is written first so the peer's ObjectInputStream
        // constructor can return.
        oos = new ObjectOutputStream(os);
        // Input stream.
        debug("Get INPUT object streams ...");
        ois = new ObjectInputStream(is);
        ois.setObjectInputFilter(FILTER);
        debug("opened.");
    }

    /** Transmite el objeto indicado. */
    public void send(Serializable object) throws IOException {
        // oos is null before open() and after close().
        if (oos == null)
            throw new IOException("Channel was closed");
        debug("Sending object ...");
        oos.writeObject(object);
        debug("Object sent.");
    }

    /** Espera y retorna un objeto; FILTER rechaza con
     *  <code>InvalidClassException</code> las clases no aceptadas. */
    public Serializable receive() throws IOException {
        if (ois == null)
            throw new IOException("Channel was closed");
        // object en que se place el object recibido.
        Serializable object = null;
        // wait objeto
        debug("Waiting object ...");
        try {
            object = (Serializable) ois.readObject();
        } catch (ClassNotFoundException e) {
            // Maps the unknown class to IOException so callers handle a single checked exception.
            throw new IOException("Unexpected object class.");
        }
        // object recibido OK.
        debug("Object received.");
        // ret. obj.
        return object;
    }

    /** Cierra el canal. */
    public void close() throws IOException {
        closeAll();
    }

    /** Cierra todas las partes del objeto, ignorando los errores de
     *  cada cierre. */
    private void closeAll() {
        // estado actual cerrado?
        if (closed)
            return;
        // cerrar entrada de objetos.
        if (ois != null) {
            // Each close has its own try, so one failure does not stop the remaining streams and
            // the socket from being closed.
            try {
                ois.close();
            } catch (IOException e) { /* ignore */ }
            // Nulled fields make send and receive report a closed channel afterwards.
            ois = null;
        }
        // cerrar salida de objetos.
        if (oos != null) {
            try {
                oos.close();
            } catch (IOException e) { /* ignore */ }
            oos = null;
        }
        // cerrar entrada.
        if (is != null) {
            try { is.close(); } catch (IOException ee) { /* ignore */ }
            is = null;
        }
        // cerrar salida.
        if (os != null) {
            try { os.close(); } catch (IOException ee) { /* ignore */ }
            os = null;
        }
        // cerrar socket.
        if (socket != null) {
            try { socket.close(); } catch (IOException ee) { /* ignore */ }
            socket = null;
            debug("closed.");
        }
        // canal cerrado.
        closed = true;
    }

    /** Muestra los mensajes de depuraci&oacute;n. */
    private void debug(String message) {
        if (!debug)
            return;
        System.err.println(
                "[" + server + ":" + port + "] " + message
        );
    }

}
