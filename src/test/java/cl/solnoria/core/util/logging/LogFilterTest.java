/*
 * Checks LogFilter.select on records that differ in sequence number, day, hour, level and message.
 * An empty filter passes everything, and sequence and level ranges include both ends. Date-time
 * bounds compare the time only on the bound's own day, and message and source patterns match part
 * of the text unless anchored.
 */
package cl.solnoria.core.util.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.logging.Level;

import org.junit.Test;

import cl.solnoria.core.util.AbsoluteDate;
import cl.solnoria.core.util.AbsoluteTime;

public class LogFilterTest {

    /**
     * Builds a record at the given day of one fixed month and the given hour, with source "run()".
     */
    private static LogRecord record(int seq, int day, int hour, Level level, String message) {
        return new LogRecord(seq, new AbsoluteDate(day, 3, 2024), new AbsoluteTime(hour, 0, 0),
            level, "", "run()", message);
    }

    @Test
    public void emptyFilterSelectsEverything() {
        // Even FINEST with an empty message passes, so bounds that are not set do not restrict.
        assertTrue(new LogFilter().select(record(1, 1, 0, Level.FINEST, "")));
    }

    @Test
    public void sequenceAndLevelRangesAreInclusive() {
        LogFilter filter = new LogFilter();
        filter.setSequenceNumberRange(5, 10);
        filter.setLogLevelRange(Level.INFO, Level.WARNING);
        assertTrue(filter.select(record(5, 1, 0, Level.INFO, "")));
        assertTrue(filter.select(record(10, 1, 0, Level.WARNING, "")));
        assertFalse(filter.select(record(4, 1, 0, Level.INFO, "")));
        assertFalse(filter.select(record(11, 1, 0, Level.INFO, "")));
        // Sequence 7 is inside the range, yet FINE is below INFO and SEVERE above WARNING, so both
        // are refused.
        assertFalse(filter.select(record(7, 1, 0, Level.FINE, "")));
        assertFalse(filter.select(record(7, 1, 0, Level.SEVERE, "")));
    }

    @Test
    public void timeBoundsApplyOnTheirOwnDateOnly() {
        LogFilter filter = new LogFilter();
        filter.setFromDateTime(new AbsoluteDate(10, 3, 2024), new AbsoluteTime(12, 0, 0));
        filter.setToDateTime(new AbsoluteDate(12, 3, 2024), new AbsoluteTime(8, 0, 0));
        // The bounds run from day 10 at 12:00 to day 12 at 08:00. Day 9 falls before, day 10
        // passes from hour 12 on, and every hour of day 11 passes. Day 12 passes up to hour 8, and
        // day 13 falls after.
        assertFalse(filter.select(record(1, 9, 23, Level.INFO, "")));
        assertFalse(filter.select(record(1, 10, 11, Level.INFO, "")));
        assertTrue(filter.select(record(1, 10, 12, Level.INFO, "")));
        assertTrue(filter.select(record(1, 11, 0, Level.INFO, "")));
        assertTrue(filter.select(record(1, 11, 23, Level.INFO, "")));
        assertTrue(filter.select(record(1, 12, 8, Level.INFO, "")));
        assertFalse(filter.select(record(1, 12, 9, Level.INFO, "")));
        assertFalse(filter.select(record(1, 13, 0, Level.INFO, "")));
    }

    @Test
    public void patternsMatchPartOfTheText() {
        LogFilter filter = new LogFilter();
        filter.setMessage("err(or)?");
        filter.setSource("^run");
        filter.preparePatterns();
        // The message pattern is not anchored, so "err" inside "an error here" is enough, while
        // "^run" must start the source "run()".
        assertTrue(filter.select(record(1, 1, 0, Level.INFO, "an error here")));
        assertFalse(filter.select(record(1, 1, 0, Level.INFO, "all fine")));
    }
}
