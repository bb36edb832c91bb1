/*
 * Drives a Pool from the command line: it builds the pool with the given sizes and a factory that
 * wraps numbered PooledObjects, then allocates nThreads entries in turn, handing each to a thread
 * that sleeps five seconds and then returns or destroys its entry. When maxSize entries are out,
 * main blocks in allocateEntry until a thread frees one. Main then waits on the PoolTester class
 * monitor for the shared finish counter to reach nThreads, prints the pool statistics and destroys
 * the pool.
 */
package cl.solnoria.core.util.pool;

public class PoolTester {

    /**
     * Counts finished threads; read and written only while holding the PoolTester class monitor.
     */
    private static int nFinishedMyThreads = 0;

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: <minSize> <maxSize> <nThreads>");
            System.exit(1);
        }
        int minSize = Integer.parseInt(args[0]);
        int maxSize = Integer.parseInt(args[1]);
        int nThreads = Integer.parseInt(args[2]);

        System.out.println("Creating pool test " + 
                           "minSize="  + minSize + " " +
                           "maxSize="  + maxSize + " " +
                           "nThreads=" + nThreads + " ...");
        // create pool
        PoolEntryFactoryTest factory = new PoolEntryFactoryTest();
        // The constructor throws PoolException for a negative minSize, minSize above maxSize or
        // maxSize of zero or less, and creates minSize entries at once.
        Pool myPool = new Pool("poolTest", minSize, maxSize, factory);
        System.out.println("Pool test created.\n");

        // allocate all entries ...
        System.out.println("Pool activity:");
        // allocateEntry() waits without a time limit. With minSize 2, maxSize 3 and nThreads 5,
        // the first two calls take the pre-built entries, the third makes a new one, and the
        // fourth blocks until some thread frees its entry about five seconds later.
        for (int i=0; i<nThreads; i++) {
            PoolEntry entry = myPool.allocateEntry();
            PooledObject pooledObject = (PooledObject) entry.getObject();
            pooledObject.run(myPool, entry);
        }
        // wait for them to finish ...
        synchronized (PoolTester.class) {
            // The count is rechecked after each wakeup, since every finishing thread notifies, not
            // only the last.
            while (nFinishedMyThreads != nThreads) {
                PoolTester.class.wait();
            }
        }
        System.out.println("End of pool activity.");

        // get pool stat
        Pool.Stat stat = myPool.getStat();
        System.out.println("\nPool Stat:");
        System.out.println(stat);

        // destroy pool (should close the pooled objects on factory destr.)
        myPool.destroy();
        System.exit(0);
    }


    /**
     * A test PoolEntryFactory
     */
    private static class PoolEntryFactoryTest implements PoolEntryFactory {
        /**
         * Shared by all factories and bumped under the class lock, so object ids run 101, 102 and
         * so on; they are separate from the slot ids the pool sets.
         */
        private static int seqNo = 100;
        public PoolEntry createPoolEntry() throws PoolException {
            int id;
            synchronized (PoolEntryFactoryTest.class) {
                id = ++seqNo;
            }
            System.out.println("PoolEntryFactoryTest "+
                               "createPoolEntry: id="+id+".");
            return new PoolEntry(new PooledObject(id));
        }

        /**
         * Called by the pool for each remaining entry when it is destroyed, and for a single entry
         * by destroyEntry.
         */
        public void destroyPoolEntry(PoolEntry entry) throws PoolException {
            PooledObject pooledObject = (PooledObject) entry.getObject();
            System.out.println("PoolEntryFactoryTest "+
                               "destroyPoolEntry: id="+pooledObject.getID()+".");
            pooledObject.close();
        }
    }


    /**
     * An object stored in the pool
     */
    private static class PooledObject {
        private int id;
        public PooledObject(int id) {
            this.id = id;
        }
        public int getID() {
            return id;
        }
        /**
         * Starts the worker and returns at once, so main goes on allocating.
         */
        public void run(Pool pool, PoolEntry entry) {
            MyThread thread = new MyThread(id, pool, entry);
            thread.start();
        }
        public void close() {
            System.out.println("PooledObject id=" + id + " closed.");
        }
    }


    /**
     * This class simulates a thread activity.
     * When it ends, then it deallocate the PoolEntry.
     */
    private static class MyThread extends Thread {
        /**
         * Thread numbers 1, 2 and so on are handed out in construction order under the class lock.
         */
        private static int lastTid = 0;
        private int tid;
        private int id;
        private Pool pool;
        private PoolEntry entry;
        public MyThread(int id, Pool pool, PoolEntry entry) {
            this.id    = id;
            this.pool  = pool;
            this.entry = entry;
            synchronized (MyThread.class) {
                tid = ++lastTid;
            }
        }
        public void run() {
            System.out.println("MyThread #" + tid + 
                " id=" + id + " running.");
            try {
                // simulate a long processing ...
                Thread.sleep(5000);
            } catch (InterruptedException e) {
            }
            System.out.println("MyThread #" + tid + 
                " id=" + id + " ended.");
            try {
                // n is 0 to 9, so about one thread in ten destroys its entry instead of returning
                // it; the emptied slot can later take a new entry.
                int n = (int)(10 * Math.random());
                if (n == 0) {
                    // test destroy pool entry
                    pool.destroyEntry(entry);
                } else {
                    pool.deallocateEntry(entry);
                }
            } catch (PoolException e) {
            }

            // Reached even when the pool call threw PoolException, so such a failure does not stop
            // main's count.
            synchronized (PoolTester.class) {
                nFinishedMyThreads++;
                PoolTester.class.notifyAll();
            }
        }
    }
}
