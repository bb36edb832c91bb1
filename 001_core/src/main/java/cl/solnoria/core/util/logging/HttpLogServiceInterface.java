/*
 * Server side of the HTTP log tunnel: each POST carries a Java-serialized request, and the reply
 * is a serialized status string followed by any result. An openService request checks the password
 * and registers a new LogManager under the HTTP session id. Every other request starts with
 * "sessionID:<id>", which selects that LogManager, then names one operation whose arguments are
 * read and passed on to it. The sessions map is shared by all concurrent requests and is touched
 * only inside synchronized blocks. A LogException from the manager becomes a "><" status; any
 * other failure becomes HTTP 500.
 */
package cl.solnoria.core.util.logging;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.logging.Level;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet serves the remote log service calls sent by HttpLogClient.
 *
 *
 */

public class HttpLogServiceInterface extends HttpServlet {

    private static final long serialVersionUID = -8280367003881385348L;

    /**
     * Read once in init; when the init parameter is absent it stays null, and openService then
     * accepts any password.
     */
    private String password;
    /**
     * Maps each opened session id to its own LogManager, so a client's handlers are resolved only
     * against that client's manager.
     */
    private HashMap<String,LogManager> sessions = new HashMap<String,LogManager>();


    public HttpLogServiceInterface() {
        super();
    }


    public void init(ServletConfig servletConfig) throws ServletException {
        password = servletConfig.getInitParameter("password");
        if (password == null) log("Warning password undefined.");
    }
    

     /**
      * 
      * Process the HTTP Post request.
      * 
      * Reads a serialized log service request and writes back the serialized
      * response. Requests with another content type are ignored.
      *
      * @param request javax.servlet.http.HttpServletRequest request
      * @param response javax.servlet.http.HttpServletResponse response
      * @exception javax.servlet.ServletException from abstract class
      * @exception java.io.IOException specifies class of exceptions thrown    
      * 
      */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, java.io.IOException    {
        String contentType = request.getContentType();
        // Any other content type gets an empty body, and the client then fails while reading the
        // object stream header.
        if (!"application/octect-stream".equals(contentType)) return;

        java.io.InputStream input = null;
        ObjectInputStream requestInput = null;

        java.io.OutputStream output = null;
        ObjectOutputStream responseOutput = null;

        String sessionID = null;

        log("new request ...");

        try {
            // The response stream is opened before the request is parsed, so every status below,
            // including a rejected session, is written through it.
            output = response.getOutputStream();
            responseOutput = new ObjectOutputStream(output);

            input = request.getInputStream();
            requestInput = new ObjectInputStream(input);

            // Either the literal "openService" or "sessionID:" followed by the id, as written by
            // HttpLogClient.newRequest.
            String firstUTF = requestInput.readUTF();

            if (firstUTF.equals("openService")) {
                String password = requestInput.readUTF();
                // With a configured password, a mismatch yields an error status and no session.
                if (this.password != null && !this.password.equals(password)) {
                    responseOutput.writeUTF(">< Unauthenticated request.");
                } else {
                    // getSession() creates an HTTP session if needed, and its id becomes the key;
                    // opening again from the same HTTP session replaces the previous LogManager.
                    sessionID = request.getSession().getId();
                    synchronized (sessions) {
                        sessions.put(sessionID, new LogManager());
                    }
                    // Status first, then the id; the client reads them in this order.
                    responseOutput.writeUTF("<none>");
                    responseOutput.writeUTF(sessionID);
                    log("New session '" + sessionID + "' was opened.");
                }


            } else if (firstUTF.startsWith("sessionID:")) {
                // 10 is the length of "sessionID:", so "sessionID:ABC" gives "ABC".
                sessionID = firstUTF.substring(10);

                LogManager logManager = null;
                synchronized (sessions) {
                    logManager = sessions.get(sessionID);
                }
                // An unknown or closed id gets an error status, and no operation name is read.
                if (logManager == null) {
                    responseOutput.writeUTF(">< Invalid sessionID.");
                } else {
                    String operation = requestInput.readUTF();
                    log("Operation name = " + operation + " " + "sessionID = " + sessionID);

                    // Operations with a result write it even after a failed call, as null or 0;
                    // the client stops reading after the error status, so the extra value goes
                    // unread.
                    if (operation.equals("getLoggedComponents")) {
                        LoggedComponent[] loggedComponents = null;
                        try {
                            loggedComponents = logManager.getLoggedComponents();
                            responseOutput.writeUTF("<none>");
                        } catch (LogException ex) {
                            responseOutput.writeUTF(">< " + ex.getMessage());
                        }
                        responseOutput.writeObject(loggedComponents);

                    } else if (operation.equals("openLog")) {
                        String componentName = requestInput.readUTF();
                        // "" stands for the common application log
                        if (componentName.length() == 0) componentName = null;
                        int logHandler = 0;
                        try {
                            logHandler = logManager.openLog(componentName);
                            responseOutput.writeUTF("<none>");
                        } catch (LogException ex) {
                            responseOutput.writeUTF(">< " + ex.getMessage());
                        }
                        responseOutput.writeInt(logHandler);
                    } else if (operation.equals("reOpenLog")) {
                        int logHandler = requestInput.readInt();
                        try {
                            // On failure logHandler still holds the value sent, which is written
                            // back after the error status.
                            logHandler = logManager.reOpenLog(logHandler);
                            responseOutput.writeUTF("<none>");
                        } catch (LogException ex) {
                            responseOutput.writeUTF(">< " + ex.getMessage());
                        }
                        responseOutput.writeInt(logHandler);
                    } else if (operation.equals("closeLog")) {
                        int logHandler = requestInput.readInt();
                        try {
                            logManager.closeLog(logHandler);
                            responseOutput.writeUTF("<none>");
                        } catch (LogException ex) {
                            responseOutput.writeUTF(">< " + ex.getMessage());
                        }
                    } else if (operation.equals("closeAllLogs")) {
                        try {
                            logManager.closeAllLogs();
                            responseOutput.writeUTF("<none>");
                        } catch (LogException ex) {
                            responseOutput.writeUTF(">< " + ex.getMessage());
                        }
                    } else if (operation.equals("setAllLogLevel")) {
                        // An unresolvable class or a wrong type here is not a LogException, so the
                        // outer catch answers with HTTP 500.
                        Level level = (Level)requestInput.readObject();
                        try {
                            logManager.setAllLogLevel(level);
                            responseOutput.writeUTF("<none>");
                        } catch (LogException ex) {
                            responseOutput.writeUTF(">< " + ex.getMessage());
                        }
                    } else if (operation.equals("setLogLevel")) {
                        int logHandler = requestInput.readInt();
                        Level level = (Level)requestInput.readObject();
                        try {
                            logManager.setLogLevel(logHandler, level);
                            responseOutput.writeUTF("<none>");
                        } catch (LogException ex) {
                            responseOutput.writeUTF(">< " + ex.getMessage());
                        }
                    } else if (operation.equals("getLogLevel")) {
                        int logHandler = requestInput.readInt();
                        Level level = null;
                        try {
                            level = logManager.getLogLevel(logHandler);
                            responseOutput.writeUTF("<none>");
                        } catch (LogException ex) {
                            responseOutput.writeUTF(">< " + ex.getMessage());
                        }
                        responseOutput.writeObject(level);
                    } else if (operation.equals("setLogFilter")) {
                        int logHandler = requestInput.readInt();
                        // The filter object is rebuilt from the request bytes, so its class must
                        // be on the servlet's classpath.
                        LogFilter logFilter = (LogFilter)requestInput.readObject();
                        try {
                            logManager.setLogFilter(logHandler, logFilter);
                            responseOutput.writeUTF("<none>");
                        } catch (LogException ex) {
                            responseOutput.writeUTF(">< " + ex.getMessage());
                        }
                    } else if (operation.equals("getLogFilter")) {
                        int logHandler = requestInput.readInt();
                        LogFilter logFilter = null;
                        try {
                            logFilter = logManager.getLogFilter(logHandler);
                            responseOutput.writeUTF("<none>");
                        } catch (LogException ex) {
                            responseOutput.writeUTF(">< " + ex.getMessage());
                        }
                        responseOutput.writeObject(logFilter);
                    } else if (operation.equals("readLog")) {
                        int logHandler = requestInput.readInt();
                        LogRecord[] logRecords = null;
                        try {
                            logRecords = logManager.readLog(logHandler);
                            responseOutput.writeUTF("<none>");
                        } catch (LogException ex) {
                            responseOutput.writeUTF(">< " + ex.getMessage());
                        }
                        responseOutput.writeObject(logRecords);
                    } else if (operation.equals("closeService")) {
                        // Only this map entry is removed; the HTTP session itself stays, and the
                        // id now fails lookup with "Invalid sessionID".
                        synchronized (sessions) {
                            sessions.remove(sessionID);
                            log("Session '" + sessionID + "' closed.");
                        }
                        responseOutput.writeUTF("<none>");
                    } else {
                        // Unknown operation names get an error status only.
                        responseOutput.writeUTF(">< Invalid operation '" + operation + ".");
                    }
                }

            } else {
                // The first string has neither form: error status, and nothing more is read.
                responseOutput.writeUTF(">< Invalid request.");
            }
        } catch (Exception ex) {     
            // Failures other than LogException, such as I/O, deserialization or casts, end as HTTP
            // 500; HttpURLConnection on the client then throws from getInputStream.
            ex.printStackTrace();
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // Request streams close first; closing responseOutput flushes the buffered object data
            // to the client.
            if (requestInput != null) try{requestInput.close();} catch (java.io.IOException ex) {}
            if (input != null) try{input.close();} catch (java.io.IOException ex) {}

            if (responseOutput != null) try{responseOutput.close();} catch (java.io.IOException ex) {}
            if (output != null) try{output.close();} catch (java.io.IOException ex) {}
        }
    }

    /**
     * Overrides the container's servlet log with a prefixed line on standard output.
     */
    public void log(String message) {
        System.out.println("HttpLogServiceInterface: " + message);
    }

}
