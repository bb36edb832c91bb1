package cl.solnoria.core.util.logging;

import cl.solnoria.core.util.AbsoluteDate;
import cl.solnoria.core.util.AbsoluteTime;
import cl.solnoria.core.util.Padder;
import cl.solnoria.core.util.StackTracer;

import java.util.logging.Formatter;
import java.util.logging.Level;

/**
 * One-Line Log Formatter Class
 * 
 * Log records are formatted to a one-line-format, based on trailing blank padding 
 * of predefined length fields (except the message field).
 * 
 * Log record fields are:
 * - sequence_number: Left padded with '0's
 * - absolute_date: Date when the log record is created.
 * - absolute_time: Time when the log record is created.
 * - level: Level associated with the operation. One of the predefined java.util.logging.Level 
 * values.
 * - thread_name: Name of the current thread, only in thread tracking mode.
 * - invoker_name: Source location (#CLASS#.#METHOD# or #METHOD#) containing the call that
 * originates the log. If that location is unknown, the invoker_name is set to "?.?()" or "?()".
 * - message: Variable length log record's Message. A message spanning multiple lines, 
 * or a stack trace, is written as one text line per message line. 
 * A newline sequence is inserted in the output at the end of the text line. 
 * 
 * Log record fields are separated by a space. 
 *
 *
 *
 */
public class LineFormatter extends Formatter
{
	/**
	 * Sequence numbers wrap to fit the six-digit field.
	 */
	public static final int MAX_SEQ_NUMBER = 999999;
	
	private static final String newLine = System.getProperty("line.separator");
	
	private static final int MAX_FULL_METHOD_NAME_LENGTH = 50;

	private static final int SEQUENCE_NUMBER_LENGTH  =  6;
	private static final int ADATE_LENGTH            = 10;
	private static final int ATIME_LENGTH            =  8;
	private static final int LEVEL_LENGTH            =  7;
	private static final int THREAD_NAME_LENGTH      = 20;
	private static final int SOURCE_LENGTH           = 50;
	
	private static final int MIN_LOGTEXT_LENGTH      = 86;
 

	/**
	 * Static, so once turned on it applies to every LineFormatter; nothing turns it off.
	 */
	private static boolean threadTrackingMode = false;
	
	private boolean useFullSourceName = false;
 
	/*
	 * Turns on the thread tracking mode.
	 */	
	protected static void setThreadTrackingMode() { threadTrackingMode = true; }
	
	
	/* ********************************* */
	/*           Constructor(s)          */
	/* ********************************* */ 

	/*
	 * Simple constructor. Flag 'useFullSourceName' is initially set to false.
	 *
	 */ 
	public LineFormatter() {
		super();
	} /* constructor() */


 
	/*
	 * Informative constructor.
	 *
	 */ 
	public LineFormatter(boolean useFullSourceName) {
		this();
		this.useFullSourceName = useFullSourceName;
	} /* constructor() */



	/* ********************************* */
	/*            public API             */
	/* ********************************* */ 


	public boolean useFullSourceName() { return useFullSourceName; }
	

	/* 
	 * Log records are formatted to a one-line-format 
	 *
	 * @param logRecord an object to be serialized as a one-line text log block
	 */ 
	public String format(java.util.logging.LogRecord logRecord) {

		long time = logRecord.getMillis();
		AbsoluteDate aDate = new AbsoluteDate(time);
		AbsoluteTime aTime = new AbsoluteTime(time);

		// The range is 1..999999. For example, 0 gives 1, 999998 gives 999999, and 999999 wraps
		// back to 1.
		int sequenceNumber = (int)(logRecord.getSequenceNumber() % MAX_SEQ_NUMBER + 1);	
		
		String logMessage = formatMessage(logRecord) + "";
		// Messages starting with these marker pairs get no indent; all others get three spaces.
		String indent = (logMessage.startsWith(">>") || 
						 logMessage.startsWith("<<") ||
						 logMessage.startsWith("><")) ? "" : "   ";
		
		////
		//// walk up the stack until the first caller belonging to a logged class
		////
		String className = null;
		String methodName = null;
 		// If no logged class is found, element ends up null while className and methodName still
 		// hold the last frame. That is why the check below also tests element.
 		StackTracer tracer = new StackTracer();
 		StackTracer.StackTraceElement element = null;
 		while ((element = tracer.getNextStackTraceElement()) != null) {
 			className  = element.getClassName();
 			methodName = element.getMethodName();
 			if (LogManager.isLoggedClass(className)) break;
 		}
		
 		

		
		String source;
		// no logged class on the stack: the source is unknown
		if (element == null || className == null || methodName == null) {
			String unknownSource = useFullSourceName ? "?.?()" : "?()";
			source = Padder.rpad(unknownSource, SOURCE_LENGTH);				
		} else {
			// The package is dropped: "a.b.Foo" becomes "Foo".
			int lastDotIndex = className.lastIndexOf(".");
			if (lastDotIndex >= 0) className = className.substring(lastDotIndex+1);
			
			if (useFullSourceName) {
				source = className + "." + methodName;
			} else {
				source = methodName;	
			}
			
			// special stack elements are marked with "<>" instead of "()"
			if (element.isSpecial()) {
				source += "<>";
			} else {
				source += "()";			
			}
			
			// Names over 50 keep their last 47 characters behind "...". A 60-character source
			// gives exceeds 13 and a 50-character result. Shorter names are padded, so the field
			// is always 50 wide, which parseLogRecord relies on.
			if (source.length() > MAX_FULL_METHOD_NAME_LENGTH) {
				int exceeds = source.length() - MAX_FULL_METHOD_NAME_LENGTH + 3;  // 3 is "..."  length	
				source = "..." + source.substring(exceeds);
			} else {
				source = Padder.rpad(source, SOURCE_LENGTH);
			}
			
		}

		
		String level = Padder.rpad(logRecord.getLevel() + "", LEVEL_LENGTH);
		String threadName = "";
		if (threadTrackingMode) {
			// The separator after the level tells the parser whether a thread name follows: a tab
			// with thread tracking, a space without.
			level += "\t";
			threadName = Padder.rpad(Thread.currentThread().getName(), THREAD_NAME_LENGTH, ' ') + " ";
		} else {
			level += " ";
		}
		
		
		String commonText = Padder.lpad(sequenceNumber, SEQUENCE_NUMBER_LENGTH, '0') + " " + 
                             aDate + " " + 
                             aTime + " " + 
                             level +
                             threadName +
                             source + 
                             " ";


		String logText = commonText + indent + logMessage + newLine;
		

		if (logMessage.indexOf('\n') >= 0) {
			// split drops trailing empty strings, so a final newline adds no blank line. Each text
			// line repeats the common prefix so it can be parsed on its own.
			String[]  lines = logMessage.split("\n");
			logText = "";
			for (int i = 0; i < lines.length; i++) {
				// Strips the carriage return of CRLF line ends.
				if (lines[i].endsWith("\r")) lines[i] = lines[i].substring(0, lines[i].length()-1);				
				logText += commonText + indent + lines[i] + newLine;
			}
		}
		

		
		// layout a possible exception/stack trace
		Throwable thrown = logRecord.getThrown();
		if (thrown != null) {
			// Stack trace lines are indented three spaces deeper than the message.
			indent += "   ";
 			tracer = new StackTracer(thrown); 			
 			String line = null;
 			while ((line = tracer.readLine()) != null) 
				logText += commonText + indent + line + newLine;
		}
	
		return logText;
	} /* format() */



	



	/**
	 * @param logTextLine
	 * @return LogRecord
	 */
	protected static LogRecord parseLogRecord(String logTextLine) {

		// 86 is the width up to and including the space before the message: 6+1+10+1+8+1+7+1+50+1.
		// A line of exactly 86 has an empty message.
		int cmp = logTextLine.length() - MIN_LOGTEXT_LENGTH; 
		if (cmp < 0)
			throw new IllegalArgumentException("Log text '" + logTextLine + "' shorter than expected.");

		// Takes a single text line; multi-line output from format must be split first.
		if (logTextLine.indexOf(newLine) >= 0)
			throw new IllegalArgumentException("Log text '" + logTextLine + "' contains newline(s).");

		int sequenceNumber = 0;
		String threadName = "";
		String message = "";

		int offset = 0;
		
		// Malformed fields throw: parseInt a NumberFormatException, Level.parse an
		// IllegalArgumentException.
		sequenceNumber = Integer.parseInt(logTextLine.substring(offset, offset += SEQUENCE_NUMBER_LENGTH));
		
		AbsoluteDate aDate = new AbsoluteDate(logTextLine.substring(offset +=1, offset += ADATE_LENGTH));
		
		AbsoluteTime aTime = new AbsoluteTime(logTextLine.substring(offset +=1, offset += ATIME_LENGTH));

		Level level    = Level.parse(logTextLine.substring(offset +=1, offset += LEVEL_LENGTH).trim());

		// Consumes the separator after the level. A tab means a 20-character thread name and a
		// space follow.
		if (logTextLine.charAt(offset++) == '\t') {
			threadName = logTextLine.substring(offset, offset += THREAD_NAME_LENGTH);
			offset += 1;
		}
		 
		String source     = logTextLine.substring(offset, offset += SOURCE_LENGTH);
		
		if (cmp > 0) {
			// The message starts after the space and keeps any indent the formatter added.
			message = logTextLine.substring(offset += 1);
		}
		
		return new LogRecord(sequenceNumber, 
							 aDate, 
							 aTime, 
							 level,
							 threadName,
							 source, 
							 message);

	}
	
	/**
	 * @param logRecord
	 * @return the one-line text of the log record
	 */
	public static String toString(LogRecord logRecord) {
		
		// Rebuilds the format layout from a parsed record. The source is written as stored, so it
		// must already be 50 wide.
		String threadName = logRecord.getThreadName();
		if (threadName != null && !threadName.equals("")) 
			threadName = Padder.rpad(threadName, THREAD_NAME_LENGTH, ' ') + " ";
		
		return Padder.lpad(logRecord.getSequenceNumber(), SEQUENCE_NUMBER_LENGTH, '0')  + " " +
			   logRecord.getADate() + " " +
			   logRecord.getATime() + " " +
			   Padder.rpad(logRecord.getLevel() + "", LEVEL_LENGTH) +
			   (threadName == null || threadName.equals("") ? " " : "\t") +
			   threadName +
			   logRecord.getSource() + " " + 
			   logRecord.getMessage();
	}

}
