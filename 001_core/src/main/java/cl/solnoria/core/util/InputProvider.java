/*
 * Opens an input stream for a named resource from one of several sources: a file whose path is
 * held in a system property, a file under the user's home directory, a plain file path, or a
 * class-path resource with or without an /app prefix. Each getInputStream call first clears, then
 * records, the source used and the logical and physical paths. The getters therefore describe only
 * the most recent call, and concurrent calls on one instance overwrite each other's results. The
 * two-string form tries the sources in a fixed fallback order, and the reader and loadLines
 * helpers build on it to read trimmed text lines.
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

public class InputProvider
{
    /**
     * Source codes also index sourceNames, so the two must stay in the same order.
     */
    public static final int UNKNOWN_SOURCE          = 0;
    public static final int JVM_DEFINE              = 1;
    public static final int USER_HOME               = 2;
    public static final int APPLICATION_CLASS_RESOURCE = 3;
    public static final int SYSTEM_CLASS_RESOURCE   = 4;
    public static final int FILE_PATH               = 5;

    private static final String[] sourceNames =
    {
        "Unknown Source",
        "JVM Define",
        "User Home Directory",
        "Application Class Resource",
        "System Class Resource",
        "File Path"
    };

    private int source;
    private String logicalPath;
    private String physicalPath;

    /**
     * Read once when the class loads, from either the debug or the InputProvider.debug system
     * property; when set, each lookup writes a trace line to standard error.
     */
    private static final boolean debug =
        Boolean.getBoolean("debug") || Boolean.getBoolean("InputProvider.debug");


    public InputStream getInputStream(
            int source,
            String name)
    {
        InputStream input = null;
        String pathName = null;

        // Reset first so that a failed lookup never leaves the previous call's paths behind.
        this.source = UNKNOWN_SOURCE;
        logicalPath = null;
        physicalPath = null;

        if (debug) System.err.print(
                "InputStreamProvider.getInputStream(): "+
                "source=["+ getSourceName(source) +"] "+
                "name="+ name +" ... ");

        switch (source)
        {
            case JVM_DEFINE:
            case USER_HOME:
            case FILE_PATH:

                if (source == JVM_DEFINE) {
                    pathName = System.getProperty(name);
                }

                else if (source == USER_HOME) {
                    // The home directory and name are concatenated with nothing in between, so
                    // with a home of /home/u the name /app.cfg opens /home/u/app.cfg.
                    pathName = System.getProperty("user.home") + name;
                }

                else {
                    pathName = name;
                }

                if (pathName != null) {
                    // A missing or unreadable file is not reported; the stream stays null and the
                    // method returns null.
                    try {
                        input = new FileInputStream(pathName);
                    } catch (IOException e) {
                    }
                }

                else {
                    if (debug) System.err.println("FAILED.");
                    // Returning here skips the assignment at the end, so after an unset property
                    // getSource reports UNKNOWN_SOURCE; every other path records the requested
                    // source, even when nothing was opened.
                    return null;
                }

                if (input != null) {
                    logicalPath = pathName;
                    physicalPath = pathName;
                    if (debug) System.err.println("OK.");
                }

                else {
                    if (debug) System.err.println("FAILED.");
                }

                break;

            case APPLICATION_CLASS_RESOURCE:
            case SYSTEM_CLASS_RESOURCE:
                // Class.getResourceAsStream treats a name starting with / as relative to the
                // class-path root, and any other name as relative to this class's package.
                Class clazz = InputProvider.class;        // Always the same.

                if (source == APPLICATION_CLASS_RESOURCE) {
                    // The prefixed name is what ends up in logicalPath, so /conf.txt is looked up
                    // and recorded as /app/conf.txt.
                    name = "/app" + name ;
                    input = clazz.getResourceAsStream(name);
                }

                else {
                    input = clazz.getResourceAsStream(name);
                }

                // physicalPath is worked out only for display, and it stays null when getResource
                // returns no URL.
                if (input != null)
                {
                    logicalPath = name;
                    URL url = clazz.getResource(name);

                    // This data is only informative. It's necessary to consider the package
                    // type and OS in order to detect the physical file path correctly.
                    if (url != null) {

                        if (debug) {
                            System.err.println("OK.");
                            System.err.println("    Class resource URL("+ name +") = "+ url);
                            System.err.println("        Protocol : "+ url.getProtocol());
                            System.err.println("        Path     : "+ url.getPath());
                        }

                        String protocol = url.getProtocol();
                        String path = url.getPath();

                        if (protocol.equals("jar")) {
                            if (path.startsWith("file:/")) {
                                int index = path.indexOf("!");
                                // For a URL like "file:/C:/x.jar!/res", this strips the "file:/"
                                // prefix and the "!/res" suffix, leaving "C:/x.jar"; a path
                                // without a drive letter keeps its "/", as in "/lib/x.jar".
                                int start = (path.length() > 7 && path.charAt(7) == ':') ? 6 : 5;
                                if (index > start)
                                    physicalPath = path.substring(start, index);
                            }
                            else {
                                physicalPath = path;
                            }
                        }

                        else if (protocol.equals("file")) {
                            // Removes the leading slash before a drive letter, which turns
                            // "/C:/dir/f" into "C:/dir/f"; "/etc/f" stays as it is.
                            if (path.startsWith("/") && path.length() > 2 && path.charAt(2) == ':') {
                                physicalPath = path.substring(1);
                            }
                            else {
                                physicalPath = path;
                            }
                        }

                        else {
                            // For any other protocol, the whole URL text is kept.
                            physicalPath = url.toString();
                        }
                    }

                    else if (debug) {
                        System.err.println("FAILED.");
                    }
                }

                else if (debug) {
                    System.err.println("FAILED.");
                }

                break;
        }

        this.source = source;
        return input;
    }


    /**
     * Tries four sources in order: the file named by the system property called name, the
     * user-home file pathName, the class resource /app plus pathName, and the class resource
     * pathName. It returns the first stream that opens, or null. The state fields describe the
     * last attempt, so after a total failure getSource reports SYSTEM_CLASS_RESOURCE.
     */
    public InputStream getInputStream(
            String pathName,
            String name)
    {
        InputStream input = null;

        input = getInputStream(JVM_DEFINE, name);

        if (input == null)
        {
            input = getInputStream(USER_HOME, pathName);

            if (input == null)
            {
                input = getInputStream(APPLICATION_CLASS_RESOURCE, pathName);

                if (input == null)
                {
                    input = getInputStream(SYSTEM_CLASS_RESOURCE, pathName);
                }
            }
        }

        return input;
    }


    public BufferedReader getBufferedReader(
            int source,
            String name)
    {
        InputStream input = null;

        input = getInputStream(source, name);

        if (input == null)
            return null;

        // Bytes are decoded with the platform default charset, and closing the reader also closes
        // the stream.
        return new BufferedReader(new InputStreamReader(input));
    }


    public BufferedReader getBufferedReader(
            String pathName,
            String name)
    {
        InputStream input = null;

        input = getInputStream(pathName, name);

        if (input == null)
            return null;

        return new BufferedReader(new InputStreamReader(input));
    }


    public String getSourceName(int source)
    {
        // Out-of-range codes are mapped to Unknown Source instead of failing.
        if (source < 0 || source >= sourceNames.length)
            source = UNKNOWN_SOURCE;

        return sourceNames[source];
    }


    public String getSourceName()
    {
        return sourceNames[source];
    }


    public int getSource()
    {
        return source;
    }


    public String getLogicalPath()
    {
        return logicalPath;
    }


    public String getPhysicalPath()
    {
        return physicalPath;
    }


    public String[] loadLines(BufferedReader reader)
    throws IOException
    {
        return loadLines(reader, true);
    }


    /**
     * Reads until end of stream without closing the reader. When filtered, each line is trimmed,
     * and blank lines and lines starting with # are dropped, so "  # note" is skipped while "key =
     * v  " becomes "key = v". Unfiltered lines are kept verbatim, blank ones included.
     */
    public String[] loadLines(BufferedReader reader, boolean filtered)
    throws IOException
    {
        List lines = new ArrayList();
        String line;

        while ((line = reader.readLine()) != null)
        {
            if (filtered)
            {
                line = line.trim();
                if (line.length() == 0 || line.charAt(0) == '#')
                    continue;
            }

            lines.add(line);
        }

        return (String[]) lines.toArray(new String[0]);
    }

}
