package cl.solnoria.core.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.Test;

public class DestroyableProcessTest {

    @Test
    public void aCommandWithLargeOutputEndsAndItsOutputIsCopied() throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintStream out = System.out;
        int rc;
        try {
            System.setOut(new PrintStream(bout));
            rc = new DestroyableProcess().execute("head -c 1000000 /dev/zero", 20000);
        } finally {
            System.setOut(out);
        }
        assertEquals(0, rc);
        assertEquals(1000000, bout.size());
        assertEquals(1, new DestroyableProcess().execute("false", 20000));
    }

    @Test
    public void theTimeLimitDestroysTheProcessEvenBeforeItStarted() throws Exception {
        long[] limits = {1, 300};
        for (int i = 0; i < limits.length; i++) {
            long t0 = System.currentTimeMillis();
            try {
                new DestroyableProcess().execute("sleep 5", limits[i]);
                fail();
            } catch (IOException e) {
                assertEquals("Process timeout exceeded", e.getMessage());
            }
            assertTrue(System.currentTimeMillis() - t0 < 3000);
        }
        Thread.sleep(500);
        assertEquals(0, ProcessHandle.current().children().filter(ProcessHandle::isAlive).count());
        new DestroyableProcess().kill();
    }

    @Test
    public void wasThrownExceptionTellsWhetherTheCommandSetOne() {
        Command cmd = new Command("c") {
            public void execute() {
                setException(new IllegalStateException());
            }
        };
        assertFalse(cmd.wasThrownException());
        cmd.execute();
        assertTrue(cmd.wasThrownException());
    }
}
