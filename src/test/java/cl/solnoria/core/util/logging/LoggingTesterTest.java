package cl.solnoria.core.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LoggingTesterTest {

    /** The tester prints its logs, the level change and the filtered log. */
    @Test
    public void printsLogsLevelChangeAndFilteredLog() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(bytes, true));
        try {
            LoggingTester.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String printed = bytes.toString();
        assertTrue(printed, printed.contains("main()") && printed.contains("   starting application."));
        assertTrue(printed, printed.contains("   starting Other application."));
        assertTrue(printed, printed.contains("New Log level : WARNING"));
        // the unfiltered and the filtered listing both hold the new records ...
        assertEquals(printed, 2, printed.split("NEW invalid user request.", -1).length - 1);
        // ... but not the one dropped at WARNING
        assertFalse(printed, printed.contains("NEW ending application."));
    }
}
