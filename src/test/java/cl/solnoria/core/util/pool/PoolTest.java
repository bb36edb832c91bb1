/*
 * Tests the object pool in three ways: running PoolTester in a child JVM and checking its printed
 * report, blocking one thread on a full pool and destroying the pool under it, and destroying a
 * free entry before filling and overfilling the pool. The inner factory hands out fresh entries
 * and counts destroy calls, so a test can check how often the pool returned an entry to it.
 */
package cl.solnoria.core.util.pool;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;

public class PoolTest {

    private static class Factory implements PoolEntryFactory {
        int destroyed;
        public PoolEntry createPoolEntry() {
            return new PoolEntry(new Object());
        }
        public void destroyPoolEntry(PoolEntry entry) {
            destroyed++;
        }
    }

    @Test
    public void poolTesterRunsItsThreadsThroughThePool() throws Exception {
        // The child runs with this JVM's own java binary and class path, and stderr is merged into
        // stdout so the assertions see both streams.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), PoolTester.class.getName(), "1", "2", "2")
                .redirectErrorStream(true).start();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String out = "";
        // The output is read to its end before waitFor, so a full pipe cannot leave the child
        // blocked on writing.
        for (String line; (line = r.readLine()) != null; ) out += line + "\n";
        assertEquals(out, 0, p.waitFor());
        assertTrue(out, out.contains("End of pool activity."));
        assertTrue(out, out.contains("nAllocationRequests = 2"));
        assertTrue(out, out.contains("createPoolEntry: id=102."));
        assertTrue(out, out.contains(" closed."));
    }

    @Test
    public void destroyWakesACallerWaitingWithoutLimit() throws Exception {
        final Pool pool = new Pool("p", 1, 1, new Factory());
        pool.allocateEntry();
        final Exception[] thrown = new Exception[1];
        Thread waiter = new Thread() {
            public void run() {
                try { pool.allocateEntry(0); } catch (Exception e) { thrown[0] = e; }
            }
        };
        waiter.start();
        // The pause lets the waiter reach its blocking call on the pool's only entry, which was
        // taken above, before destroy runs.
        Thread.sleep(200);
        pool.destroy();
        waiter.join(2000);
        assertFalse(waiter.isAlive());
        assertTrue(thrown[0] instanceof NoEntryPoolException);
        assertEquals(-1, pool.size());
    }

    @Test
    public void destroyingAFreeEntryLeavesTheOtherSlotsAllocatable() throws Exception {
        Factory factory = new Factory();
        Pool pool = new Pool("p", 2, 2, factory);
        PoolEntry a = pool.allocateEntry(100);
        pool.deallocateEntry(a);
        // The entry is handed back before it is destroyed. The factory must then see exactly one
        // destroy and the pool must drop to size 1, yet two allocations still succeed afterwards.
        pool.destroyEntry(a);
        assertEquals(1, factory.destroyed);
        assertEquals(1, pool.size());
        assertNotNull(pool.allocateEntry(100));
        assertNotNull(pool.allocateEntry(100));
        try {
            pool.allocateEntry(100);
            fail("both slots are allocated");
        } catch (NoEntryPoolException e) {
            assertEquals("Wait time exceeded", e.getMessage());
        }
    }
}
