/*
 * Tests LogManager through the LogService interface. A component's log is opened by class name,
 * read incrementally, given a level and a filter, and closed. A common log gathers every
 * component's records. Other tests load LogManager in a fresh class loader with a read-only
 * configuration, redirect System.out into a logger with SystemOutputLogger, and write a file with
 * PrintStreamLogger.
 */
package cl.solnoria.core.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;

import cl.solnoria.core.util.PrintStreamLogger;

public class LogManagerTest {

    /**
     * getLogger takes no name, yet its records are read under this class's name, so it is expected
     * to take the calling class.
     */
    private static Logger logger = LogManager.getLogger();

    private static final String NAME = LogManagerTest.class.getName();

    /** A component's records are read back, its level changed, through LogService. */
    @Test
    public void logServiceReadsComponentLogs() throws Exception {
        LogService service = new LogManager();
        // The first read drains whatever is already logged, so the next read sees only this test's
        // records.
        int handle = service.openLog(NAME);
        service.readLog(handle);
        logger.info("first");
        // fine is below the INFO level in effect and is expected to be missing from the read.
        logger.fine("below INFO");
        LogRecord[] records = service.readLog(handle);
        assertEquals(1, records.length);
        // Messages are read back with a three-space indent.
        assertEquals("   first", records[0].getMessage());
        // nothing new: an empty array, not null
        assertEquals(0, service.readLog(handle).length);

        // WARNING on the handle drops the next info call, and INFO is set back afterwards so later
        // reads still see info records.
        service.setLogLevel(handle, Level.WARNING);
        assertEquals(Level.WARNING, service.getLogLevel(handle));
        logger.info("dropped");
        logger.warning("kept");
        records = service.readLog(handle);
        assertEquals(1, records.length);
        assertEquals("   kept", records[0].getMessage());
        service.setLogLevel(handle, Level.INFO);

        try {
            // The unbalanced parenthesis makes an invalid regular expression, which setLogFilter
            // is expected to reject with LogException.
            service.setLogFilter(handle, messageFilter("(unclosed"));
            fail("invalid pattern accepted");
        } catch (LogException expected) {
        }
        service.closeLog(handle);
        try {
            service.readLog(handle);
            fail("closed handle still read");
        } catch (LogException expected) {
        }
        try {
            // An unknown component name fails instead of opening an empty log.
            service.openLog("no.such.Component");
            fail("unknown component opened");
        } catch (LogException expected) {
        }

        // the common log holds every component's records, with the class in the source
        int common = service.openLog();
        // Only "kept" matches. Its source is expected to start with the short class name and a
        // dot, which shows the common log keeps the logging class.
        service.setLogFilter(common, messageFilter("kept"));
        records = service.readLog(common);
        assertEquals(1, records.length);
        assertTrue(records[0].getSource(), records[0].getSource().startsWith("LogManagerTest."));
        service.closeLog(common);
    }

    /** Read-only mode ("<none>" as base directory, in a fresh LogManager): getLogger creates no log. */
    @Test
    public void readOnlyModeCreatesNoLogger() throws Exception {
        // The configuration is written under target and named by the LogManager.configFile
        // property, whose previous value the finally block restores.
        File config = new File("target/ReadOnlyLogManager.properties");
        FileWriter writer = new FileWriter(config);
        writer.write("logManager.baseDirName=<none>\n");
        writer.close();
        String previous = System.setProperty("LogManager.configFile", config.getPath());
        try {
            // A new loader over target/classes, with the platform loader as parent, loads and
            // initializes a second LogManager class under this configuration. The one used by the
            // other tests is left untouched.
            ClassLoader loader = new URLClassLoader(new URL[] {new File("target/classes").toURI().toURL()},
                ClassLoader.getPlatformClassLoader());
            Class<?> readOnly = Class.forName(LogManager.class.getName(), true, loader);
            // In read-only mode the static getLogger returns null.
            assertNull(readOnly.getMethod("getLogger").invoke(null));
        } finally {
            if (previous == null) System.clearProperty("LogManager.configFile");
            else System.setProperty("LogManager.configFile", previous);
        }
    }

    @Test
    public void systemOutputLoggerLogsEachCapturedLine() throws Exception {
        LogService service = new LogManager();
        int handle = service.openLog(NAME);
        service.readLog(handle);
        // Between tryRedirect and tryRestore, each println becomes one record at WARNING in this
        // class's log.
        SystemOutputLogger output = new SystemOutputLogger(logger, Level.WARNING);
        output.tryRedirect();
        System.out.println("line one");
        System.out.println("line two");
        output.tryRestore();
        LogRecord[] records = service.readLog(handle);
        assertEquals(2, records.length);
        assertEquals("   line two", records[1].getMessage());
        service.closeLog(handle);
    }

    @Test
    public void printStreamLoggerWritesOneRowPerMessageLine() throws Exception {
        File file = new File("target/PrintStreamLoggerTest.log");
        PrintStreamLogger log = new PrintStreamLogger(file.getPath());
        // The two-line message gives two rows, each ending with the number padded to four digits,
        // the W and the text of one line.
        log.log(cl.solnoria.core.util.Logger.WARNING, 12, "a\nb");
        log.info("c");
        BufferedReader reader = log.getBufferedReader();
        assertTrue(reader.readLine().endsWith(" 0012W  a"));
        assertTrue(reader.readLine().endsWith(" 0012W  b"));
        // info writes INFO and the text in place of a number.
        assertTrue(reader.readLine().endsWith(" INFO     c"));
        reader.close();
        log.close();
    }

    /**
     * Builds a filter with only a message pattern, leaving every other bound unset.
     */
    private static LogFilter messageFilter(String message) {
        LogFilter filter = new LogFilter();
        filter.setMessage(message);
        return filter;
    }
}
