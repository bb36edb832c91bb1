package cl.solnoria.core.util.logging;

import cl.solnoria.core.util.AbsoluteDate;
import cl.solnoria.core.util.AbsoluteTime;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * A `LogFilter` can be used to filter
 * {@link LogRecord LogRecord}s on
 * different criteria. No criteria mean `no filtering'. Only if
 * at least one criterium is given, filtering takes place.
 * A `LogFilter` is initially empty, in other words, no
 * filtering takes place. Thread name, source and message criteria are
 * regular expressions that need only match part of the text.
 * @see Pattern
 */
public class LogFilter implements Serializable {
    /** Selects all records. */
    public static LogFilter ALL = new LogFilter();

//============================================================================
//    Constants.
//============================================================================

    /**
     * The lowest possible sequence number to search for. If the search range
     * is set to this value (which is by default), no effective search range
     * is set.
     */
    public static final int FIRST_NUMBER = 1;

    /**
     * The highest possible sequence number to search for. If the search range
     * is set to this value (which is by default), no effective search range
     * is set.
     */
    public static final int LAST_NUMBER = LineFormatter.MAX_SEQ_NUMBER;

    /**
     * The lowest possible absolute date to search for. If the search range
     * is set to this value (which is by default), no effective search range
     * is set.
     */
    public static final AbsoluteDate FIRST_DATE = new AbsoluteDate(1, 1, 1970);

    /**
     * The lowest possible absolute time to search for. If the search range
     * is set to this value (which is by default), no effective search range
     * is set.
     */
    public static final AbsoluteTime FIRST_TIME = new AbsoluteTime(0, 0, 0);

    /**
     * The highest possible absolute time to search for. If the search range
     * is set to this value (which is by default), no effective search range
     * is set.
     */
    public static final AbsoluteTime LAST_TIME = new AbsoluteTime(23, 59, 59);

    /**
     * The lowest possible log level to search for. If the search range
     * is set to this value (which is by default), no effective search range
     * is set.
     */
    public static final Level FIRST_LOG_LEVEL = Level.FINEST;

    /**
     * The highest possible log level to search for. If the search range
     * is set to this value (which is by default), no effective search range
     * is set.
     */
    public static final Level LAST_LOG_LEVEL = Level.SEVERE;

//============================================================================
//    Fields.
//============================================================================

    /** If `true', no filtering takes place. */
    private boolean all = true;

    /**
     * The minimum sequence number of a record to select.
     * The lowest possible value makes sure no range is set.
     */
    private int fromNumber = FIRST_NUMBER;

    /**
     * The maximum sequence number of a record to select. The highest possible
     * value makes sure no range is set.
     */
    private int toNumber = LAST_NUMBER;

    /** From which date to select records. */
    private AbsoluteDate fromDate = FIRST_DATE;

    /** From which time to select records. */
    private AbsoluteTime fromTime = FIRST_TIME;

    /** To which date to select records. */
    private AbsoluteDate toDate = null;

    /** To which time to select records. */
    private AbsoluteTime toTime = LAST_TIME;

    /** From which log level to select records. */
    private Level fromLevel = FIRST_LOG_LEVEL;

    /** To which log level to select records. */
    private Level toLevel = LAST_LOG_LEVEL;

    /** The name of the thread. */
    private String threadName;

    /** Which source to use for the selection. */
    private String source;

    /** Which text to search for. */
    private String message;

    /**
     * The thread name {@link Pattern Pattern}, made from the threadName,
     * if such is defined.
     */
    private Pattern threadNamePattern;

    /**
     * The source {@link Pattern Pattern}, made from the string defined by
     * source, if such is defined.
     */
    private Pattern sourcePattern;

    /**
     * The message {@link Pattern Pattern}, made from the string defined by
     * message, if such is defined.
     */
    private Pattern messagePattern;

//============================================================================
//    Instance methods.
//============================================================================

    /**
     * Sets the search range in sequence numbers.
     * @param fromNumber  the minimum sequence number of a record to select.
     * @param toNumber    the maximum sequence number of a record to select.
     * @see #all
     * @see #FIRST_NUMBER
     * @see #LAST_NUMBER
     */
    public void setSequenceNumberRange (int fromNumber, int toNumber) {
        // The range is used as given, and nothing checks that fromNumber is not greater than
        // toNumber; if it is, no record is selected.
        this.fromNumber = fromNumber;
        this.toNumber   = toNumber;
        all             = false;
    }

    /**
     * Sets the search from date.
     * @param date  the date from which to select records.
     */
    public void setFromDate (AbsoluteDate date) {
        // Starts at midnight, the first time of that day.
        setFromDateTime(date, FIRST_TIME);
    }

    /**
     * Sets the search from date and time.
     * @param fromDate  the date from which to select records.
     * @param fromTime  the time from which to select records.
     * @see #all
     * @see #FIRST_DATE
     * @see #FIRST_TIME
     */
    public void setFromDateTime (AbsoluteDate fromDate, AbsoluteTime fromTime) {
        this.fromDate = fromDate;
        this.fromTime = fromTime;
        all           = false;
    }

    /**
     * Sets the search to date; the highest time of that date is assumed.
     * @param date  the date to which to select records.
     */
    public void setToDate (AbsoluteDate date) {
        // Includes the whole day up to 23:59:59.
        setToDateTime(date, LAST_TIME);
    }

    /**
     * Sets the search to date and time.
     * @param toDate  the date to which to select records.
     * @param toTime  the time to which to select records.
     * @see #all
     * @see #FIRST_TIME
     * @see #LAST_TIME
     */
    public void setToDateTime (AbsoluteDate toDate, AbsoluteTime toTime) {
        this.toDate = toDate;
        this.toTime = toTime;
        all         = false;
    }

    /**
     * Sets the search log level range.
     * @param fromLevel  which log level to search from.
     * @param toLevel    which log level to search to.
     * @see #all
     * @see #FIRST_LOG_LEVEL
     * @see #LAST_LOG_LEVEL
     */
    public void setLogLevelRange (Level fromLevel, Level toLevel) {
        this.fromLevel = fromLevel;
        this.toLevel   = toLevel;
        all            = false;
    }

    /**
     * Sets the name of the thread to search for.
     * @param threadName  which threadName to use for the selection.
     */
    public void setThreadName (String threadName) {
        this.threadName = threadName;
        all             = false;
    }

    /**
     * Sets the source to search for.
     * @param source  which source to use for the selection.
     */
    public void setSource (String source) {
        this.source = source;
        all         = false;
    }

    /**
     * Sets the message to search for.
     * @param message  which text to use for the selection.
     */
    public void setMessage (String message) {
        this.message = message;
        all          = false;
    }

    /**
     * Gets the numberrange to search for.
     * @return the numberrange to search for.
     * @see #all
     * @see #FIRST_NUMBER
     * @see #LAST_NUMBER
     */
    public int[] getNumberRange () {
        return new int[] {fromNumber, toNumber};
    }

    /**
     * Gets the dates to search for.
     * A null to date means no upper date limit.
     * @return the dates to search for.
     * @see #all
     * @see #FIRST_DATE
     */
    public AbsoluteDate[] getDateRange () {
        return new AbsoluteDate[] {fromDate, toDate};
    }

    /**
     * Gets the times to search for.
     * @return the times to search for.
     * @see #all
     * @see #FIRST_TIME
     * @see #LAST_TIME
     */
    public AbsoluteTime[] getTimeRange () {
        return new AbsoluteTime[] {fromTime, toTime};
    }

    /**
     * Gets the level range to search for.
     * @return the levels to search for.
     * @see #all
     * @see #FIRST_LOG_LEVEL
     * @see #LAST_LOG_LEVEL
     */
    public Level[] getLogLevelRange () {
        return new Level[] {fromLevel, toLevel};
    }

    /**
     * Gets the threadName to search on.
     * @return the thread name to search on.
     * @see #all
     */
    public String getThreadName () {
        return threadName;
    }

    /**
     * Gets the source to search on.
     * @return the source to search on.
     * @see #all
     */
    public String getSource () {
        return source;
    }

    /**
     * Gets the regular expression to search on.
     * @return the regular expression to search on.
     * @see #all
     */
    public String getMessage () {
        return message;
    }

    /**
     * Prepare thread name, source and message {@link Pattern Pattern}s.
     * Patterns that are not prepared do not restrict the selection.
     */
    protected void preparePatterns () {
        // A null string leaves its pattern null, which matches everything. An invalid expression
        // makes Pattern.compile throw PatternSyntaxException here, not while selecting.
        threadNamePattern = (threadName == null)
                                ? null
                                : Pattern.compile(threadName);
        sourcePattern = (source == null)
                                ? null
                                : Pattern.compile(source);
        messagePattern = (message == null)
                            ? null
                            : Pattern.compile(message);
    }

    /**
     * Selects the record that satisfies the search requirements
     * (if any are set).
     * @param logRecord  the record to select or not.
     * @return           `true', if the LogRecord is to be used.
     * @see #all
     */
    public boolean select (LogRecord logRecord) {
        // The flag is cleared by any setter, even one that sets a default value, and once cleared
        // it is never set back here.
        if (all) return true; //Nothing to filter.

        int          sequenceNumber = logRecord.getSequenceNumber();
        AbsoluteDate aDate          = logRecord.getADate();
        AbsoluteTime aTime          = logRecord.getATime();

        // Both bounds are inclusive. Parsed sequence numbers run from 1 to 999999 and wrap, so a
        // range can miss records after a wrap.
        if ((sequenceNumber < fromNumber))   return false;
        if ((sequenceNumber > toNumber))     return false;
        // Date and time are checked as one moment: the time bound only applies on the boundary
        // date itself, so a from time on an earlier day does not exclude later days.
        if (aDate.before(fromDate))          return false;
        if (aDate.equals(fromDate) && aTime.before(fromTime))
            return false;
        // A null to date, the default, leaves the upper end open, so toTime has no effect until a
        // to date is set.
        if (toDate != null) {
            if (aDate.after(toDate))         return false;
            if (aDate.equals(toDate) && aTime.after(toTime)) return false;
        }

        // Levels are compared by their integer values, so custom levels between the standard ones
        // fall inside the range too.
        int level = logRecord.getLevel().intValue();
        if ((level < fromLevel.intValue())
            || (level > toLevel.intValue()))
        {
            return false;
        }

        // Patterns are built only by preparePatterns; if it is not called after setting a thread
        // name, source or message, those criteria are ignored here. find() matches any substring,
        // so anchors are needed to match the whole text.
        if (!match(threadNamePattern, logRecord.getThreadName())) {
            return false;
        }
        if (!match(sourcePattern, logRecord.getSource())) return false;

        if (!match(messagePattern, logRecord.getMessage())) return false;

        return true;
    }

    /**
     * Checks if the text matches the pattern. If the pattern is
     * null, it is supposed that the match is guaranteed and
     * `true' is returned.
     */
    private boolean match (Pattern pattern, String text) {
        // A null pattern means the criterion is not set and matches everything.
        if (pattern == null) return true; //Always found.
        return pattern.matcher(text).find();
    }
}
