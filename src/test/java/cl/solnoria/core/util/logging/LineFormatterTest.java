/*
 * Formats java.util.logging records with LineFormatter, one output line per message line. One line
 * is parsed back with parseLogRecord into the package's LogRecord, and its sequence number, date,
 * level and message are checked. The source placeholders used when no logged class is on the stack
 * are also checked.
 */
package cl.solnoria.core.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.logging.Level;

import org.junit.Test;

import cl.solnoria.core.util.AbsoluteDate;

public class LineFormatterTest {

    /**
     * Lines are split and checked on the platform separator, because the formatter ends every line
     * with it.
     */
    private static final String NL = System.getProperty("line.separator");

    @Test
    public void lineRoundTrip() {
        java.util.logging.LogRecord record =
            new java.util.logging.LogRecord(Level.WARNING, "first" + NL + "second");
        String text = new LineFormatter().format(record);
        // one line per message line
        String[] lines = text.split(NL);
        assertEquals(2, lines.length);
        assertTrue(text.endsWith(NL));

        // Every output line carries a full record, so the second line parses on its own.
        LogRecord parsed = LineFormatter.parseLogRecord(lines[1]);
        // The printed number is the JUL sequence number taken modulo MAX_SEQ_NUMBER plus one, so
        // sequence 0 prints as 1.
        assertEquals(record.getSequenceNumber() % LineFormatter.MAX_SEQ_NUMBER + 1,
            parsed.getSequenceNumber());
        assertEquals(new AbsoluteDate(record.getMillis()), parsed.getADate());
        assertEquals(Level.WARNING, parsed.getLevel());
        // The message field keeps a three-space indent.
        assertEquals("   second", parsed.getMessage());
        // toString of a parsed record reproduces the line it was parsed from.
        assertEquals(lines[1], parsed.toString());
    }

    @Test
    public void unknownSourceWhenNoLoggedClassIsOnTheStack() {
        java.util.logging.LogRecord record = new java.util.logging.LogRecord(Level.INFO, "x");
        // With no logged class on the call stack, the source prints as "?.?()" when the class name
        // is requested and "?()" otherwise.
        assertTrue(new LineFormatter(true).format(record).contains(" ?.?() "));
        assertTrue(new LineFormatter().format(record).contains(" ?() "));
    }

    @Test
    public void nullMessageKeepsTheRecordAndItsTrace() {
        java.util.logging.LogRecord record = new java.util.logging.LogRecord(Level.SEVERE, null);
        record.setThrown(new NullPointerException());
        String text = new LineFormatter().format(record);
        // A null message still formats, and the thrown exception's trace is written with it.
        assertTrue(text, text.contains("java.lang.NullPointerException"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void shortLineIsRefused() {
        // The line stops after the level, without source or message fields, so parsing throws
        // IllegalArgumentException.
        LineFormatter.parseLogRecord("000001 01/01/2024 10:00:00 INFO");
    }
}
