/*
 * Exercises a logging service from a main method: records are written at several levels through a
 * static logger and through OtherLoggingTester, then a LogManager, used through the LogService
 * interface, lists the logged components, prints the logs of both classes, changes one class's
 * level and prints again with a filter. Every log access follows the same order: openLog returns
 * an int handle, later calls pass that handle, and closeLog ends its use.
 */
package cl.solnoria.core.util.logging;

import cl.solnoria.core.util.AbsoluteTime;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggingTester {
    public static Level loggingLevel = Level.FINEST;

    /**
     * Obtained once when the class is initialized, so every record written in main goes through
     * this same logger.
     */
    private static Logger logger = LogManager.getLogger();
    
    public static void main(String[] args) {

        logger.info("starting application.");
        logger.finest("using default application configuration.");
        logger.warning("this is an empty application.");
        logger.severe("invalid user request.");
        logger.info("ending application.");
        
        OtherLoggingTester other = new OtherLoggingTester();
        other.test();

        LogService logService = new LogManager();

        // print loggable components
        LoggedComponent loggedComponents[] = new LoggedComponent[0];
        // The array starts empty so that, if getLoggedComponents throws, the loop below prints no
        // rows instead of reading a null array.
        try {
            loggedComponents = logService.getLoggedComponents();
        } catch (LogException e) {
            System.out.println("...");
        }
        
        System.out.println("Current logged components:");
        System.out.println();
        // Each row shows name, initial level, current level, start date and start time, separated
        // by two spaces.
        for(int i=0; i<loggedComponents.length; i++) {
            System.out.println("\t" + loggedComponents[i].getName() + "  " +
                               loggedComponents[i].getInitialLogLevel() + "  " +
                               loggedComponents[i].getCurrentLogLevel() + "  " +
                               loggedComponents[i].getStartDate() + "  " +
                               loggedComponents[i].getStartTime()
                               );
        }

        // print log
        printLog(logService, "cl.solnoria.core.util.logging.LoggingTester");
        printLog(logService, "cl.solnoria.core.util.logging.OtherLoggingTester");
        
        // test set log level
        testSetLogLevel(logService, "cl.solnoria.core.util.logging.LoggingTester", Level.WARNING);
        
        // new log records
        logger.warning("NEW this is an empty application.");
        // These records are written after the level change above, so the listings that follow can
        // be compared with the earlier ones.
        logger.info   ("NEW ending application.");
        logger.severe ("NEW invalid user request.");
        
        // test log filter
        LogFilter logFilter = new LogFilter();
        
        AbsoluteTime now =new AbsoluteTime();
        
        System.out.println("Current Time: " + now);
        
        // The same log is listed twice, first with LogFilter.ALL and then with the freshly built
        // filter, so the two outputs can be compared.
        printLog(logService, "cl.solnoria.core.util.logging.LoggingTester");
        printLog(logService, "cl.solnoria.core.util.logging.LoggingTester", logFilter);
    }
    
    /**
     * Lists a log with LogFilter.ALL, the filter used when no other is given.
     */
    public static void printLog(LogService logService, String name) {
        printLog(logService, name, LogFilter.ALL);
    }
    
    /**
     * Prints every record the filter lets through. readLog returns one buffer per call, and an empty
     * (or null) buffer ends the loop. A LogException ends the listing silently, and the handle is then left
     * open.
     */
    public static void printLog(LogService logService, String name,
            LogFilter logFilter) {

        int handle = 0;
        LogRecord buffer[] = null;
        try {
            // Every later call in this method takes this handle rather than the name.
            handle = logService.openLog(name);

            System.out.println();
            System.out.println("Log for " + name + ".");
            System.out.println("Log level : " + logService.getLogLevel(handle));
            System.out.println();

            // connect the filter
            logService.setLogFilter(handle, logFilter);

            // print log records
            while ((buffer = logService.readLog(handle)) != null && buffer.length > 0) {

                // print the records in the current buffer
                for (int i = 0; i < buffer.length; i++) {
                    System.out.println(">> "+buffer[i]);
                }
            }

            logService.closeLog(handle);
        } catch (LogException e) {
        }
    }

    /**
     * Prints the level read back before and after setLogLevel on one handle; any LogException
     * skips the remaining steps without output.
     */
    public static void testSetLogLevel(LogService logService, String name,
            Level level) {
        int handle = 0;
        try {
            handle = logService.openLog(name);

            System.out.println("Log for " + name + ".");
            System.out.println("Current Log level : " + logService.getLogLevel(handle));

            logService.setLogLevel(handle, level);

            System.out.println("New Log level : " + logService.getLogLevel(handle));

            logService.closeLog(handle);
        } catch (LogException e) {
        }
    }

}
