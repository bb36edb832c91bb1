/*
 * Covers the collection helpers: lists that refuse duplicates, equality of Mapping and Version in
 * hash sets, the plain, bounded and federated queues, and the thread that interrupts another when
 * a line is typed.
 */
package cl.solnoria.core.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class CollectionsTest {

    @Test
    public void unRepeatedListsKeepOneCopyOfEachValue() {
        // The constructor drops the second "a", keeping first-seen order.
        UnRepeatedArrayList array = new UnRepeatedArrayList(Arrays.asList("a", "b", "a"));
        assertEquals(Arrays.asList("a", "b"), array);
        assertFalse(array.add("b"));
        // Inserting at 0 skips the "a" already present, so only "c" and "d" go in front and the
        // old "a" keeps its place.
        array.addAll(0, Arrays.asList("c", "a", "d"));
        assertEquals(Arrays.asList("c", "d", "a", "b"), array);
        UnRepeatedLinkedList linked = new UnRepeatedLinkedList(Arrays.asList("a", "b", "a"));
        // Inserting a value that is already present at index 0 does not move it; the list stays
        // "a", "b".
        linked.add(0, "b");
        assertEquals(Arrays.asList("a", "b"), linked);
    }

    @Test
    public void equalMappingsAndVersionsAreOneElementOfAHashSet() {
        HashSet mappings = new HashSet();
        // Mappings with the same first value are equal whatever the second, so the "b" mapping is
        // found in the set.
        mappings.add(new Mapping("rut", "a"));
        assertTrue(mappings.contains(new Mapping("rut", "b")));
        HashSet versions = new HashSet();
        versions.add(new Version("1.2"));
        versions.add(new Version("1.2"));
        assertEquals(1, versions.size());
    }

    @Test
    public void queuesHandOutTheirElementsInOrder() throws Exception {
        Queue queue = new Queue(2);
        // One element is put and taken per round, so the queue holds at most one at a time while
        // five pass through it.
        for (int i = 0; i < 5; i++) {
            queue.put("e" + i);
            assertEquals("e" + i, queue.peek());
            assertEquals("e" + i, queue.get());
        }
        assertEquals(0, queue.size());

        UnRemovableQueue last = new UnRemovableQueue(3);
        // Past three elements the oldest are dropped: after e0 to e4 only e2, e3 and e4 remain,
        // oldest at index 0.
        for (int i = 0; i < 5; i++) last.put("e" + i);
        assertEquals(3, last.size());
        assertEquals("e2", last.get(0));
        assertEquals("e4", last.get(2));

        FederalQueue federal = new FederalQueueFactory().getInstance("f");
        // addQueue returns the handle used to put to and get from that member queue, while size
        // counts the elements of all member queues.
        int first = federal.addQueue(new Queue(4));
        int second = federal.addQueue(new Queue(4));
        federal.put(second, "s");
        federal.put(first, "f");
        assertEquals(2, federal.size());
        assertEquals("f", federal.get(first));
        // Removing one member queue leaves the other's elements reachable through its own handle.
        federal.removeQueue(first);
        assertEquals("s", federal.get(second));
    }

    @Test
    public void keyBoardInterrupterThreadInterruptsOnEnter() throws Exception {
        java.io.InputStream in = System.in;
        final boolean[] interrupted = new boolean[1];
        // The worker sleeps far longer than the joins wait, so the flag is set only if something
        // interrupts it.
        Thread worker = new Thread() {
            public void run() {
                try { Thread.sleep(10000); } catch (InterruptedException e) { interrupted[0] = true; }
            }
        };
        worker.start();
        try {
            // The thread reads System.in, so it is swapped for a line ending in CR LF; getKeys
            // must return the line without its terminator or the text after it.
            System.setIn(new java.io.ByteArrayInputStream("stop\r\nmore".getBytes()));
            KeyBoardInterrupterThread keys = new KeyBoardInterrupterThread(worker);
            keys.start();
            keys.join(2000);
            assertEquals("stop", keys.getKeys());
        } finally {
            // Restored in finally so later tests read the real standard input.
            System.setIn(in);
        }
        worker.join(2000);
        assertTrue(interrupted[0]);
    }
}
