/*
 * Opens an input stream for a named resource from one of several places: a file path held in a
 * system property, a path appended to the user home directory, a plain file path, or a class-path
 * resource, read either under "/app" or as given. Each call to getInputStream first clears the
 * recorded source and paths, then fills them in for the lookup just made, so the getters describe
 * only the most recent call. The anchor overload tries several sources in a fixed order and stops
 * at the first that opens. The reader methods wrap those streams, and loadLines turns a reader
 * into an array of lines.
 */
package cl.solnoria.core.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class InputProvider {

    public final static int UNKNOWN_SOURCE = 0;
    public final static int JVM_DEFINE = 1;
    public final static int USER_HOME = 2;
    public final static int APPLICATION_CLASS_RESOURCE = 3;
    public final static int SYSTEM_CLASS_RESOURCE = 4;
    public final static int FILE_PATH = 5;

    /**
     * Indexed by the source constants above, so their order must match.
     */
    private final static String[] sourceNames = {
        "Unknown Source",
        "JVM Define",
        "User Home Directory",
        "Application Class Resource",
        "System Class Resource",
        "File Path" };

    private int source = UNKNOWN_SOURCE;

    private String logicalPath = null;

    private String physicalPath = null;

    private static final boolean debug = Boolean.getBoolean("debug") || Boolean.getBoolean("InputProvider.debug"); 

    public InputStream getInputStream(int source, String name) {
        InputStream inputStream = null;
        Class callerClass = null;
        String resourceName;

        // Reset first so a failed lookup never leaves the paths of an earlier success.
        this.source = UNKNOWN_SOURCE;
        this.logicalPath = null;
        this.physicalPath = null;

        if (debug) {
            System.err.print("InputStreamProvider.getInputStream(): source=[" + getSourceName(source) +
                    "] " + "name=" + name + " ... ");
        }

        switch (source) {

            case JVM_DEFINE:
            case USER_HOME:
            case FILE_PATH:

                String filename;

                if (source == JVM_DEFINE) {
                    // Here the name is a property key, and its value is the file path; an
                    // undefined property gives null.
                    filename = System.getProperty(name);
                }
                else if (source == USER_HOME) {
                    // No separator is added, so the name must start with one, e.g. "/.app.conf"
                    // becomes "/home/u/.app.conf".
                    filename = System.getProperty("user.home") + name;
                }
                else {
                    filename = name;
                }
                if (filename == null) {
                    if (debug) System.err.println("FAILED.");
                    return null;
                }

                try {
                    // Missing or unreadable files throw an IOException, which is turned into a
                    // null stream below.
                    inputStream = new FileInputStream(filename);
                }
                catch (IOException ex) {
                    inputStream = null;
                }
                if (inputStream != null) {
                    this.logicalPath = filename;
                    this.physicalPath = filename;
                    if (debug) System.err.println("OK.");
                }
                else {
                    if (debug) System.err.println("FAILED.");
                }
                break;

            case APPLICATION_CLASS_RESOURCE:
            case SYSTEM_CLASS_RESOURCE:
                // The Class object is looked up once and kept in the static field; resources
                // resolve relative to it, so a name without a leading slash is read from this
                // class's package.
                callerClass = inputProviderClass == null ?
                    (inputProviderClass = classForName("cl.solnoria.core.util.InputProvider"))
                    : inputProviderClass;
                if (source == APPLICATION_CLASS_RESOURCE) {
                    // A name such as "/x.conf" becomes the absolute resource "/app/x.conf".
                    resourceName = "/app" + name;
                    inputStream = callerClass.getResourceAsStream(resourceName);
                }
                else {
                    resourceName = name;
                    inputStream = callerClass.getResourceAsStream(resourceName);
                }
                if (inputStream != null) {
                    this.logicalPath = resourceName;
                    // The URL is looked up separately only to work out the physical path; if it is
                    // null, the stream is still returned and physicalPath stays null.
                    URL resourceURL = callerClass.getResource(resourceName);
                    if (resourceURL != null) {
                        if (debug) {
                            System.err.println("OK.");
                            System.err.println("    Class resource URL(" + resourceName + ") = "
                                    + resourceURL);
                            System.err.println("        Protocol : " + resourceURL.getProtocol());
                            System.err.println("        Path     : " + resourceURL.getPath());
                        }
                        String protocol = resourceURL.getProtocol();
                        String path = resourceURL.getPath();
                        // A jar URL path looks like "file:/dir/lib.jar!/x.conf"; offset 5 skips
                        // "file:" and the cut at "!" keeps "/dir/lib.jar" (offset 6 before a drive
                        // letter, so "file:/C:/lib.jar!/x.conf" keeps "C:/lib.jar").
                        if (protocol.equals("jar")) {
                            if (path.startsWith("file:/")) {
                                // keep only the jar file path between "file:" and "!"
                                int n = path.indexOf("!");
                                int start = (path.length() > 7 && path.charAt(7) == ':') ? 6 : 5;
                                // With no "!" in the path, indexOf gives -1 and physicalPath stays
                                // null.
                                if (n > start) {
                                    this.physicalPath  = path.substring(start, n);
                                }
                            }
                            else {
                                // A jar URL whose path doesn't start with "file:/" is kept whole.
                                this.physicalPath = path;
                            }
                        }
                        else if (protocol.equals("file")) {
                            if (path.startsWith("/") && path.length() > 2 && path.charAt(2) == ':') {
                                // Drops the leading slash before a drive letter, e.g.
                                // "/C:/cfg/x.conf" becomes "C:/cfg/x.conf"; "/etc/x.conf" stays.
                                this.physicalPath = path.substring(1);
                            }
                            else {
                                this.physicalPath = path;
                            }
                        }
                        else {
                            // Any other protocol keeps the full URL text as the physical path.
                            this.physicalPath = resourceURL.toString();
                        }

                    }
                    else {
                        if (debug) System.err.println("FAILED.");
                    }
                }
                else {
                    if (debug) System.err.println("FAILED.");
                }
                break;

            case UNKNOWN_SOURCE:
            default:
                break;
        }
        // The requested source is recorded even when no stream was opened, so callers must check
        // the returned stream before trusting getSource.
        this.source = source;
        return inputStream;
    }

    /**
     * The name is used only as a system property key; the anchor is used for the home directory
     * and both class-path lookups. If all fail, the recorded state is that of the last attempt,
     * SYSTEM_CLASS_RESOURCE.
     */
    public InputStream getInputStream(String anchor, String name) {
        InputStream in = null;

        if ((in = getInputStream(JVM_DEFINE, name)) != null) return in;
        if ((in = getInputStream(USER_HOME, anchor)) != null ) return in;
        if ((in = getInputStream(APPLICATION_CLASS_RESOURCE, anchor)) != null ) return in;
        if ((in = getInputStream(SYSTEM_CLASS_RESOURCE, anchor)) != null ) return in;
        return null;
    }

    public BufferedReader getBufferedReader(int source, String logicalName) {
        InputStream is = null;
        if ((is = getInputStream(source, logicalName)) == null) return null;
        // InputStreamReader decodes with the platform default charset; the caller must close the
        // reader.
        return new BufferedReader(new InputStreamReader(is));
    }

    public BufferedReader getBufferedReader(String anchor, String resourcePath) {
        InputStream is = null;
        if ((is = getInputStream(anchor, resourcePath)) == null) return null;
        return new BufferedReader(new InputStreamReader(is));
    }

    public String getSourceName(int option) {
       // Out-of-range codes map to "Unknown Source" instead of failing.
       if (option < 0 || option >= sourceNames.length) option = 0;
       return sourceNames[option];
    }

    public String getSourceName() {
        // Indexes with the stored source directly, without the range check of the overload above.
        return sourceNames[source];
    }

    public int getSource() {
        return this.source;
    }
    
    public String getLogicalPath() {
        return logicalPath;
    }

    public String getPhysicalPath() {
        return physicalPath;
    }
    
    public String[] loadLines(BufferedReader br) throws IOException {
        return loadLines(br, true);
    }
    
    /**
     * The reader is read to its end but not closed.
     */
    public String[] loadLines(BufferedReader br, boolean trimLines) throws IOException {
        List tmpColl = new ArrayList();
        String line;
        while ((line = br.readLine()) != null) {
            if (trimLines) {
                line = line.trim();
                // When trimming, blank lines and lines starting with '#' after trimming are
                // dropped, e.g. "  # note" is skipped; without trimming every line is kept as
                // read, comments included.
                if (line.length() == 0 || line.charAt(0) == '#') continue;
            }
            tmpColl.add(line);
        }
        return (String[])tmpColl.toArray(new String[0]);
    }

    static Class inputProviderClass = null;

    static Class classForName(String externalForm) {
        try {
            return Class.forName(externalForm);
        } catch (ClassNotFoundException ex) {
            // Turns the checked exception into an unchecked error, so callers in a field
            // initializer need no try block.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
