package cl.solnoria.core.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cl.solnoria.core.util.PrintedOutput;

import org.junit.Test;

public class LoggingTesterTest {

    /** The tester prints its logs, the level change and the filtered log. */
    @Test
    public void printsLogsLevelChangeAndFilteredLog() throws Exception {
        // main gets no arguments; the checks below match only substrings, so any other output
        // around them does not fail the test.
        String printed = PrintedOutput.of(() -> LoggingTester.main(new String[0]));
        // Each check passes the whole printed text as its message, so a failure shows what was
        // printed.
        assertTrue(printed, printed.contains("main()") && printed.contains("   starting application."));
        assertTrue(printed, printed.contains("   starting Other application."));
        assertTrue(printed, printed.contains("New Log level : WARNING"));
        // the unfiltered and the filtered listing both hold the new records ...
        assertEquals(printed, 2, printed.split("NEW invalid user request.", -1).length - 1);
        // ... but not the one dropped at WARNING
        assertFalse(printed, printed.contains("NEW ending application."));
    }
}
