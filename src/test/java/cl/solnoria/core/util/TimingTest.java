/*
 * Checks the elapsed-time helpers Timer and CallProfiler, and AccountedOutputStream, which counts
 * the bytes passed to the stream it wraps.
 */
package cl.solnoria.core.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Date;

import org.junit.Test;

public class TimingTest {

    @Test
    public void timerAndCallProfilerMeasureElapsedTime() throws Exception {
        Timer timer = new Timer();
        CallProfiler profiler = new CallProfiler("call");
        timer.start();
        profiler.start();
        // Sleeping 1100 ms keeps both measurements above one whole second, so the timer text reads
        // "00:00:01".
        Thread.sleep(1100);
        profiler.stop();
        timer.stop();
        assertTrue(profiler.elapsedTime() >= 1100);
        assertTrue(profiler.timestamp().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("00:00:01", timer.toString(true));
    }

    @Test
    public void timerToStringShowsAllHoursPast24() throws Exception {
        Timer timer = new Timer();
        Field start = Timer.class.getDeclaredField("startDate");
        start.setAccessible(true);
        // Reflection moves the private startDate back by (26 * 60 + 3) * 60 + 10 = 93790 seconds,
        // and the expected text keeps the hours past 24 instead of wrapping them into days.
        start.set(timer, new Date(System.currentTimeMillis() - ((26 * 60 + 3) * 60 + 10) * 1000L));
        assertEquals("26:03:10", timer.toString());
    }

    @Test
    public void accountedOutputStreamCountsTheBytesWritten() throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        AccountedOutputStream out = new AccountedOutputStream(bout);
        out.write('a');
        out.write("bcd".getBytes());
        // Only the two bytes at offset 1 ("ef") are written, so 1 + 3 + 2 = 6 bytes are counted.
        out.write("xefx".getBytes(), 1, 2);
        out.close();
        assertEquals(6, out.size());
        assertEquals("abcdef", bout.toString());
    }
}
