/*
 * Runs real Unix commands through DestroyableProcess, which returns the exit code or throws when
 * the time limit in milliseconds runs out, and checks Command's exception flag.
 */
package cl.solnoria.core.util;

import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.Test;

public class DestroyableProcessTest {

    @Test
    public void aCommandThatEndsGivesItsExitCode() throws Exception {
        assertEquals(0, new DestroyableProcess().execute("true", 20000));
        assertEquals(1, new DestroyableProcess().execute("false", 20000));
    }

    @Test
    public void aCommandThatWritesMuchOutputIsNotHeldUp() throws Exception {
        // A megabyte of output would fill an unread pipe and stall the child until the 20-second
        // limit; the command must instead finish with 0.
        assertEquals(0, new DestroyableProcess().execute("head -c 1000000 /dev/zero", 20000));
    }

    @Test
    public void theTimeLimitDestroysTheProcess() throws Exception {
        long t0 = System.currentTimeMillis();
        try {
            new DestroyableProcess().execute("sleep 5", 300);
            fail();
        } catch (IOException e) {
            assertEquals("Process timeout exceeded", e.getMessage());
        }
        // The call must give up well before the command's five seconds, and after a short pause no
        // live child process of this JVM may remain.
        assertTrue(System.currentTimeMillis() - t0 < 3000);
        Thread.sleep(500);
        assertEquals(0, ProcessHandle.current().children().filter(ProcessHandle::isAlive).count());
    }

    @Test
    public void wasThrownExceptionTellsWhetherTheCommandSetOne() {
        Command cmd = new Command("c") {
            public void execute() {
                setException(new IllegalStateException());
            }
        };
        // The flag is false until the subclass calls setException.
        assertFalse(cmd.wasThrownException());
        cmd.execute();
        assertTrue(cmd.wasThrownException());
    }
}
