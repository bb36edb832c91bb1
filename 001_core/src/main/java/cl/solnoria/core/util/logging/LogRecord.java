package cl.solnoria.core.util.logging;

import cl.solnoria.core.util.AbsoluteDate;
import cl.solnoria.core.util.AbsoluteTime;

import java.io.Serializable;
import java.util.logging.Level;

/**
 * One log entry as read back from a log file (see LineFormatter): sequence number, date, time,
 * level, thread name, source and message.
 */
public class LogRecord implements Serializable {

	/**
	 * There are no setters, so every field is fixed by the constructor.
	 */
	private int sequenceNumber;
	private AbsoluteDate aDate;
	private AbsoluteTime aTime;
	private Level level;
	private String threadName;
	private String source;
	private String message;

	public LogRecord(int sequenceNumber, AbsoluteDate aDate, AbsoluteTime aTime,
			Level level, String threadName, String source, String message) {
		this.sequenceNumber = sequenceNumber;
		this.aDate = aDate;
		this.aTime = aTime;
		this.level = level;
		this.threadName = threadName;
		this.source = source;
		this.message = message;
	}

	public int getSequenceNumber() { return sequenceNumber; }

	public AbsoluteDate getADate() { return aDate; }

	public AbsoluteTime getATime() { return aTime; }

	public Level getLevel() { return level; }

	public String getThreadName() { return threadName; }

	public String getSource() { return source; }

	public String getMessage() { return message; }

	/**
	 * The one-line text of this record, as LineFormatter writes it.
	 */
	public String toString() {
		// Delegates to LineFormatter, so this text follows any change to its line format.
		return LineFormatter.toString(this);
	}
}
