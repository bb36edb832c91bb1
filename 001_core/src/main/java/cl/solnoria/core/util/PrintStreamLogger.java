package cl.solnoria.core.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * Simple logger implemented using PrintStream objects.
 * Handy if you does not want to mix logging system 
 * with system.out and system.err ones.
 */
public class PrintStreamLogger implements Logger {

    /**
     * Platform file separator used to join the directory and the file name.
     */
    private static final String separator = System.getProperty("file.separator");

	private PrintStream logger;
	private String logName; // log file name, null if logging to a given stream.
	
	/**
	 * Creates a Logger with the underlying print stream.
	 * 
	 * @param logger the underlying print stream.
	 */
	public PrintStreamLogger(PrintStream logger) {
		this.logger = logger;
	}
	
	/**
	 * Creates a logger to a file. 
	 * 
	 * @param logDir the directory to write the log.
	 * @param logName the log file name of the logger.
	 */
	public PrintStreamLogger(String logDir, String logName) throws IOException {
		this(logDir + separator + logName);
	}

	/**
	 * Creates a logger to a file. 
	 * 
	 * @param logName the logger file name.
	 */
	public PrintStreamLogger(String logName) throws IOException {
		// FileOutputStream without an append flag truncates any existing log with the same name.
		this.logger = new PrintStream(new FileOutputStream(logName));
		this.logName = logName;
	}
	
    public void finest(String msg) {
        log("FINEST", msg);
    }
    public void finer(String msg) {
        log("FINER", msg);
    }
    public void fine(String msg) {
        log("FINE", msg);
    }
    public void config(String msg) {
        log("CONFIG", msg);
    }
    public void info(String msg) {
        log("INFO", msg);
    }
    public void warning(String msg) {
        log("WARNING", msg);
    }
    public void severe(String msg) {
        log("SEVERE", msg);
    }
    public void log(String level, Object msg) {
	    log(level, msg, "");
    }
    public void log(String level, Object msg, String indent) {
        // Integer.MAX_VALUE is the marker for "no message ID", which selects the level-prefix
        // layout below.
        log(level, Integer.MAX_VALUE, msg, indent);
    }
    
    public void log(String level, int msgID, Object msg) {
	    log(level, msgID, msg, "");
    }
    public void log(String level, int msgID, Object msg, String indent) {
		// Getting current msg text and current date/time
		String txt = "null";
		if (msg != null) {
			txt = msg.toString();
		}
		// One timestamp is taken per call, so all rows of a multiline message share it.
		String dateTime = getDateTime();

		// Formatting msg text. Splits multiline msg into an array of 
		// rows to write and pad msg level and msg ID.
		String[] rows = LinesSplitter.splitLines(txt);
		String crit = "";
		String msgId = "";
		String prefix = "";
		
		// With an ID, the level is shown only as a one-letter code after the zero-filled ID;
		// levels not listed here show "?". Without an ID, the level name is padded to 7
		// characters.
		if (msgID != Integer.MAX_VALUE) {
		    crit = "?";
		    
		    if (level.equals("SEVERE"))
		    	crit = "E";
		    else if (level.equals("WARNING"))
		        crit = "W";
		    else if (level.equals("INFO"))
		    	crit = "I";
		    else if (level.equals("CONFIG"))
		    	crit = "C";
		    
		    // lpad truncates, so an ID of more than 4 digits loses its trailing digits.
		    msgId = " " + Padder.lpad(msgID, 4, '0') + crit;
		} else {
		    if (!level.equals(""))
				prefix = Padder.rpad(level, 7);
		}

		// Writing msg...
		for(int i = 0; i < rows.length; i++) {
			logger.println(dateTime + " " + prefix + msgId + "  " + indent + rows[i]);
		}
		// Flushed after every message so the log file can be read while it is still being written.
		logger.flush();
	}
    
    public void log(String level, String msg) {
    	log(level, (Object) msg);
    }

    /**
     * Get current date and time in absolute format, as a String
     * with date and time separated by a blank, in that order.
     * 
     * @return the date and time string.
     */
    private String getDateTime() {
    	AbsoluteDateTime now = new AbsoluteDateTime();
    	AbsoluteDate aDate = now.getAbsoluteDate();
    	AbsoluteTime aTime = now.getAbsoluteTime();
    	return aDate + " " + aTime;
    }

    /**
     * Return a BufferedReader to read the log file of this
     * logger. Returns null if logger is not linked to a file.
     * 
     * @return the buffered reader representing the log of this logger.
     * @exception IOException if the log file cannot be opened.
     */
    public BufferedReader getBufferedReader() throws IOException {
    	// Only file-based loggers can be read back; stream loggers have no name.
    	if (logName == null) {
    		return null;
    	}
    	return new BufferedReader(new InputStreamReader(new FileInputStream(logName)));
    }
    
    /**
     * Close the underlying logger.
     * No logging attempt can be made once this method is invoked.
     */
    public void close() {
    	logger.close();
    }
}
