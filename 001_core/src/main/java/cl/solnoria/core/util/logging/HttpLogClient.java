/*
 * Client side of a remote log service: each LogService call is packed into a Java-serialized byte
 * array, POSTed over HTTP to the HttpLogServiceInterface servlet, and the serialized reply is
 * unpacked. Every public operation follows the same sequence: openConnection, newRequest, write
 * the operation name and its arguments, sendRequest, receiveResponse, checkException, read the
 * result, and finally closeConnection. openService must succeed first, because it obtains the
 * session id that newRequest puts in front of every later request; closeService ends that session.
 * The connection, request and response streams are instance fields reused by each call, so calls
 * on one instance must not overlap.
 */
package cl.solnoria.core.util.logging;

import cl.solnoria.core.util.Padder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * This implementation of a LogService enables remote method calls to
 * a http-tunnel servlet (HttpLogServiceInterface).
 *
 *
 */
public class HttpLogClient implements LogService {
    private static final long serialVersionUID = -1610027437663534308L;

    /**
     * Chunk size for copying the HTTP response body; it does not cap the response length, since
     * receiveResponse loops until end of stream.
     */
    private static final int BUFFER_SIZE = 16384;

    /**
     * Sent only by openService, where the servlet compares it with its own configured password.
     */
    private String password;
    private URL url;

    /**
     * A fresh URLConnection for each call, created by openConnection and dropped by
     * closeConnection.
     */
    private URLConnection connection;

    /**
     * Request body buffer; newRequest rebuilds it and the object stream below for every call.
     */
    private ByteArrayOutputStream request;
    private ObjectOutputStream requestOutput;

    /**
     * Response body and its object stream; newResponse rebuilds both after each reply.
     */
    private ByteArrayInputStream response;
    private ObjectInputStream responseInput;


    /**
     * Id returned by openService; until that succeeds it is null, and newRequest then sends the
     * text "sessionID:null".
     */
    private String sessionID;


    /**
     * Uses an empty password; nothing is sent over the network before openService.
     */
    public HttpLogClient(String serviceURL) throws LogException {
        this(serviceURL, "");
    }


    /**
     * The URL is parsed here, so a malformed address fails at construction as a LogException; a
     * null password is sent as an empty string.
     */
    public HttpLogClient(String serviceURL, String password) throws LogException {
        if (password == null) password = "";
        try {
            url = new URL(serviceURL);
        } catch (MalformedURLException ex) {
            throw new LogException("Invalid serviceURL '" + serviceURL + "'.");
        }
        this.password = password;
    }


    /**
     * Open a session at the remote servlet (HttpLogServiceInterface).
     * It needs to be called before any other invocation to the service. 
     *
     * @throws LogException
     */
    public void openService() throws LogException {
        // Uses newRequest(false) because no session id exists yet: the first value written is the
        // literal "openService", which is how the servlet tells this request apart from session
        // requests. The reply holds the status string and then the session id, which every later
        // call depends on.
        try {
            openConnection();
            newRequest(false);
            requestOutput.writeUTF("openService");
            requestOutput.writeUTF(password);
            sendRequest();
            receiveResponse();
            checkException();
            sessionID = responseInput.readUTF();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new LogException(ex.getMessage());
        } finally {
            closeConnection();
        }          
    }


    /**
     * @see cl.solnoria.core.util.logging.LogService#getLoggedComponents()
     */
    public LoggedComponent[] getLoggedComponents() throws LogException {
        try {
            openConnection();
            newRequest();
            requestOutput.writeUTF("getLoggedComponents");
            sendRequest();
            receiveResponse();
            checkException();
            // The servlet writes the status before the result; on an error status checkException
            // has already thrown, so the null array the servlet also writes is never read.
            return (LoggedComponent[])responseInput.readObject();
        } catch (Exception ex) {
            throw new LogException(ex.getMessage());
        } finally {
            closeConnection();
        }          
    }


    /**
     * @see cl.solnoria.core.util.logging.LogService#openLog()
     */
    public int openLog() throws LogException {
        // An empty name asks for the common log; the servlet maps "" back to null.
        return openLog("");
    }


    /**
     * @see cl.solnoria.core.util.logging.LogService#openLog(String)
     */
    public int openLog(String componentName) throws LogException {
        try {
            openConnection();
            newRequest();
            requestOutput.writeUTF("openLog");
            // null (the common log) travels as ""
            requestOutput.writeUTF(componentName == null ? "" : componentName);
            sendRequest();
            receiveResponse();
            checkException();
            // Handler number from the servlet's LogManager; later calls such as readLog,
            // setLogLevel and closeLog pass it back.
            return responseInput.readInt();
        } catch (Exception ex) {
            throw new LogException(ex.getMessage());
        } finally {
            closeConnection();
        }  
    }


    /**
     * @see cl.solnoria.core.util.logging.LogService#reOpenLog(int)
     */
    public int reOpenLog(int logHandler) throws LogException {
        try {
            openConnection();
            newRequest();
            requestOutput.writeUTF("reOpenLog");
            requestOutput.writeInt(logHandler);
            sendRequest();
            receiveResponse();
            checkException();
            // Returns the handler produced by the servlet's LogManager.reOpenLog, not the argument
            // echoed back.
            return responseInput.readInt();
        } catch (Exception ex) {
            throw new LogException(ex.getMessage());
        } finally {
            closeConnection();
        }  
    }


    /**
     * @see cl.solnoria.core.util.logging.LogService#closeLog(int)
     */
    public void closeLog(int logHandler) throws LogException {
        try {
            openConnection();
            newRequest();
            requestOutput.writeUTF("closeLog");
            requestOutput.writeInt(logHandler);
            sendRequest();
            receiveResponse();
            checkException();
        } catch (Exception ex) {
            throw new LogException(ex.getMessage());
        } finally {
            closeConnection();
        }  
    }


    /**
     * @see cl.solnoria.core.util.logging.LogService#closeAllLogs()
     */
    public void closeAllLogs() throws LogException {
        try {
            openConnection();
            newRequest();
            requestOutput.writeUTF("closeAllLogs");
            sendRequest();
            receiveResponse();
            checkException();
        } catch (Exception ex) {
            throw new LogException(ex.getMessage());
        } finally {
            closeConnection();
        }  
    }


    /**
     * @see cl.solnoria.core.util.logging.LogService#setAllLogLevel(java.util.logging.Level)
     */
    public void setAllLogLevel(java.util.logging.Level loglevel) throws LogException {
        try {
            openConnection();
            newRequest();
            requestOutput.writeUTF("setAllLogLevel");
            // Level goes through writeObject, so the servlet restores it with readObject and a
            // cast to Level.
            requestOutput.writeObject(loglevel);
            sendRequest();
            receiveResponse();
            checkException();
        } catch (Exception ex) {
            throw new LogException(ex.getMessage());
        } finally {
            closeConnection();
        }  
    }


    /**
     * @see cl.solnoria.core.util.logging.LogService#setLogLevel(int, java.util.logging.Level)
     */
    public void setLogLevel(int logHandler, java.util.logging.Level loglevel) throws LogException {
        try {
            openConnection();
            newRequest();
            requestOutput.writeUTF("setLogLevel");
            requestOutput.writeInt(logHandler);
            requestOutput.writeObject(loglevel);
            sendRequest();
            receiveResponse();
            checkException();
        } catch (Exception ex) {
            throw new LogException(ex.getMessage());
        } finally {
            closeConnection();
        }  
    }


    /**
     * @see cl.solnoria.core.util.logging.LogService#getLogLevel(int)
     */
    public java.util.logging.Level getLogLevel(int logHandler) throws LogException {
        try {
            openConnection();
            newRequest();
            requestOutput.writeUTF("getLogLevel");
            requestOutput.writeInt(logHandler);
            sendRequest();
            receiveResponse();
            checkException();
            return (java.util.logging.Level)responseInput.readObject();
        } catch (Exception ex) {
            throw new LogException(ex.getMessage());
        } finally {
            closeConnection();
        }          
    }


    /**
     * @see cl.solnoria.core.util.logging.LogService#setLogFilter(int, LogFilter)
     */
    public void setLogFilter(int logHandler, LogFilter logFilter) throws LogException {
        try {
            openConnection();
            newRequest();
            requestOutput.writeUTF("setLogFilter");
            requestOutput.writeInt(logHandler);
            // The filter is serialized to the servlet, so its class must be Serializable and
            // present on the servlet's classpath; otherwise writeObject fails here or the servlet
            // answers with HTTP 500.
            requestOutput.writeObject(logFilter);
            sendRequest();
            receiveResponse();
            checkException();
        } catch (Exception ex) {
            throw new LogException(ex.getMessage());
        } finally {
            closeConnection();
        }  
    }


    /**
     * @see cl.solnoria.core.util.logging.LogService#getLogFilter(int)
     */
    public LogFilter getLogFilter(int logHandler) throws LogException {
        try {
            openConnection();
            newRequest();
            requestOutput.writeUTF("getLogFilter");
            requestOutput.writeInt(logHandler);
            sendRequest();
            receiveResponse();
            checkException();
            return (LogFilter)responseInput.readObject();
        } catch (Exception ex) {
            throw new LogException(ex.getMessage());
        } finally {
            closeConnection();
        }  
    }


    /**
     * @see cl.solnoria.core.util.logging.LogService#readLog(int)
     */
    public LogRecord[] readLog(int logHandler) throws LogException {
        try {
            openConnection();
            newRequest();
            requestOutput.writeUTF("readLog");
            requestOutput.writeInt(logHandler);
            sendRequest();
            receiveResponse();
            checkException();
            // All records come back as one serialized array, and receiveResponse has buffered the
            // whole body in memory before this cast.
            return (LogRecord[])responseInput.readObject();
        } catch (Exception ex) {
            throw new LogException(ex.getMessage());
        } finally {
            closeConnection();
        }  
    }


    /**
     * Close a session at the remote servlet (HttpLogServiceInterface). It should be
     * the last method to be called. 
     *
     * @throws LogException
     */
    public void closeService() throws LogException {
        // The servlet removes this session's LogManager; sessionID still holds the old id
        // afterwards, so further calls get an "Invalid sessionID" status until openService runs
        // again.
        try {
            openConnection();
            newRequest();
            requestOutput.writeUTF("closeService");
            sendRequest();
            receiveResponse();
            checkException();
        } catch (Exception ex) {
            throw new LogException(ex.getMessage());
        } finally {
            closeConnection();
        }  
    }


    /**
     * setDoOutput(true) makes the HTTP request a POST, which is the only method the servlet
     * handles; a URLConnection serves a single request, so each call opens a new one.
     */
    private void openConnection() throws java.io.IOException {
        connection = url.openConnection();
        connection.setDoOutput(true);
        connection.setUseCaches(true);
    }


    private void newRequest() throws java.io.IOException {
        newRequest(true);
    }


    /**
     * A new ObjectOutputStream writes its stream header into the fresh buffer, matching the
     * ObjectInputStream the servlet opens on the body. The prefix has the form "sessionID:<id>";
     * the servlet strips the first 10 characters, the length of "sessionID:".
     */
    private void newRequest(boolean useSessionID) throws java.io.IOException {
        request = new ByteArrayOutputStream();
        requestOutput = new ObjectOutputStream(request);
        if (useSessionID) requestOutput.writeUTF("sessionID:" + sessionID);
    }


    private void sendRequest() throws java.io.IOException {
        // Closing the object stream flushes its buffered block data into request; without it
        // toByteArray could miss the last values written.
        requestOutput.close();
        OutputStream output = null; 
        byte[] data = request.toByteArray();
        // The servlet ignores any request whose content type is not exactly this string and
        // replies with an empty body.
        connection.setRequestProperty("Content-Type", "application/octect-stream");
        connection.setRequestProperty("Content-Length", "" + data.length);  
        connection.connect();

        System.out.println(" sendRequest(): length = " + data.length);
        
        try {
            output = connection.getOutputStream();
            output.write(data);
        } finally {
            // Closing the output ends the request body; a failure to close is ignored here.
            if (output != null) try {output.close();} catch (java.io.IOException ex) {}
        }
    }


    /**
     * The ObjectInputStream constructor reads the stream header at once, so an empty body, as sent
     * when the servlet ignored the request, fails here with an EOFException.
     */
    private void newResponse(byte[] data) throws java.io.IOException {
        response = new ByteArrayInputStream(data);
        responseInput = new ObjectInputStream(response);
    }


    private void receiveResponse() throws java.io.IOException {
        InputStream input = null;
        ByteArrayOutputStream output = null;
        int nbytes;
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            input = connection.getInputStream();
            output = new ByteArrayOutputStream();
            // read returns -1 at end of stream; copying chunk by chunk accumulates a response of
            // any size.
            while ((nbytes = input.read(buffer)) > 0)
                output.write(buffer, 0, nbytes);            
        } finally {
            if (input != null) try {input.close();} catch (java.io.IOException ex) {}
            if (output != null) try {output.close();} catch (java.io.IOException ex) {}
        }
        // Reached only when the loop finished without an exception, so output is non-null here.
        newResponse(output.toByteArray());
    }


    private void checkException() throws java.io.IOException, LogException {
        String exception = responseInput.readUTF();
        if (exception.equals("<none>")) return;
        throw new LogException(exception);
    }


    private void closeConnection() {
        // Only drops the reference; the next call builds a new connection, and the parsed reply
        // stays in responseInput.
        connection = null;
    } 




    /**
     * Fuction to test this class functionallity invoked from command line.
     *
     * @param args
     */
    public static void main(String[] args) {
        // Both the service URL and the password are required.
        if (args.length != 2) {
            System.err.println("usage: <serviceURL> <password>");
            System.exit(1);
        }
        String serviceURL = args[0];
        String password = args[1];
        HttpLogClient logClient = null;
        try {
            logClient = new HttpLogClient(serviceURL, password);
            // The session must be opened before any other call.
            logClient.openService();
            LoggedComponent[] loggedComponents = logClient.getLoggedComponents();
            for (int i = 0; i < loggedComponents.length; i ++) {
                LoggedComponent component = loggedComponents[i];
                java.util.logging.Level currentLoglevel = component.getCurrentLogLevel();
                System.out.println("    " + component.getName() + " " +
                                   Padder.lpad(component.getLogNumber(), 6, '0') + " " + 
                                   currentLoglevel + " " +
                                   component.getStartDate() + " " + 
                                   component.getStartTime());
            }
        } catch (LogException ex) {
            ex.printStackTrace(System.err);
        } finally {
            // closeService is attempted even after a failure, and its own errors are ignored.
            if (logClient != null) try{logClient.closeService();} catch(LogException ex) {} 
        }
        // A LogException still leads to exit status 0; only the usage error exits with 1.
        System.exit(0);
    }    
}
