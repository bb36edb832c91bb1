package cl.solnoria.core.util.pool;

import cl.solnoria.core.util.Padder;

import java.util.Date;

/**
 * A generic pool of objects.
 */
public class Pool {
    /**
     * Turned on with the system property pool.debug=true and read once, when the class loads.
     */
    private static final boolean debug = Boolean.getBoolean("pool.debug");

    private String name;
    private int minSize;
    private int maxSize;
    private int size;
    private int nAllocatedEntries;

    private PoolEntryFactory factory;
    private PoolEntry[] entries;

    private long creationTime;
    private long destructionTime;
    private int nAllocationRequests;
    private int nAllocations;
    private int nDestructions;
    private int nFullPool;
    private int maxAllocatedEntries;

    /**
     * Create a new pool with no entries.
     * @param name the pool name.
     * @param maxSize the maximum size of the pool.
     * @param factory the pool entry factory
     * @throws PoolException if some error occurs (wrong settings) while initializing the pool.
     */
    public Pool(String name, int maxSize, PoolEntryFactory factory) 
              throws PoolException {
	// A minimum size of 0 means slots are only filled on demand.
	this(name, 0, maxSize, factory);
    }
    
    /**
     * Create a new pool.
     * @param name the pool name.
     * @param minSize the minimum size pool (initial size pool).
     * @param maxSize the maximum size of the pool.
     * @param factory the pool entry factory
     * @throws PoolException if some error occurs (wrong settings) while initializing the pool.
     */
    public Pool(String name, int minSize, int maxSize, 
              PoolEntryFactory factory) throws PoolException {
        this.name    = name;
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.factory = factory;
        // check limits
        if (minSize < 0 || minSize > maxSize || maxSize <= 0) {
            throw new PoolException("min/max sizes out of range");
        }
        // create entries
        entries = new PoolEntry[maxSize];
        for (int i = 0; i < minSize; i++) {
            entries[i] = factory.createPoolEntry();
            entries[i].setID(i);
        }
        // size counts the non-null slots. -1 marks a destroyed pool, as checked in checkPoolState.
        size = minSize;
        creationTime = System.currentTimeMillis();

        debug("created with minSize=" + minSize 
                                + ", maxSize=" + maxSize + ".");
    }

    /**
     * Returns the pool name.
     */
    public String name() {
        return name;
    }

    /**
     * Returns the minimum size of the pool. It is the size used for
     * creating the pool.
     */
    public int minSize() {
        return minSize;
    }

    /**
     * Returns the maximum size allowed of the pool.
     */
    public int maxSize() {
        return maxSize;
    }

    /**
     * Returns the current size of the pool.
     * If the pool was destroyed, then -1 will be returned.
     */
    public synchronized int size() {
        return size;
    }

    /**
     * Try to get an entry from the pool. If all entries are allocated
     * then it will be waiting until there are more entries to allocate.
     * @return one available pool.
     * @throws PoolException if the pool was destroyed.
     */
    public PoolEntry allocateEntry() throws PoolException {
        return allocateEntry(0);
    }

    /**
     * Try to get an entry from the pool.
     * If all entries are allocated and there is no more chance
     * to create a new one (because the largest size was reached),
     * then it will be waiting a <code>waitTime</code> time period
     * for entries to became available.
     * If <code>waitTime</code> is 0, then wait infinitely.
     * @param waitTime maximum time period to be waiting, in milliseconds.
     * @return one available pool entry.
     * @throws NoEntryPoolException if the pool was destroyed,
     * the thread was interrupted or if there was no pool entry
     * available (and the wait period had ended).
     */
    public synchronized PoolEntry allocateEntry(long waitTime)
			            throws NoEntryPoolException {
        // An ID outside 0..maxSize-1 is caught by checkPoolEntry, so a foreign entry cannot
        // corrupt the slots.
        try {
            checkPoolState();
        } catch(PoolException e) {
            throw new NoEntryPoolException(e.getMessage());
        }
        // A negative wait is rejected because Object.wait would throw on it. A wait of 0 means
        // wait without limit.
        if (waitTime < 0) {
            throw new NoEntryPoolException(
		    "Invalid waitTime '" + waitTime + "'"
	    );
        }
        nAllocationRequests++;
	boolean timeout = waitTime > 0;
	boolean full = false;
        for (;;) {
            // if pool is full then wait for free entries
	    // or timeout; a destroyed pool goes on to the state check below
            if (nAllocatedEntries == maxSize && size != -1) { 
                long ti = System.currentTimeMillis();
		full = true;
                try {
                    wait(waitTime);
                } catch (InterruptedException e) {
		    throw new NoEntryPoolException(
			    "Thread was interrupted", e
		    );
                }
		if (timeout) {
		    long tf = System.currentTimeMillis();
		    // Only the time actually waited is subtracted, so a spurious or early wakeup still
		    // honours the overall limit. For example, a 1000 ms limit with a wakeup after 400 ms
		    // leaves 600 ms to wait.
		    waitTime -= (tf - ti);
		    if (waitTime <= 0) {
			throw new NoEntryPoolException("Wait time exceeded");
		    }
		}
            } else { // nAllocated < Size
		// Counts each request that had to wait for a full pool once, at the moment a slot became
		// available.
		if (full) {
		    nFullPool++;
		}
                try {
                    // Checked again because destroy may have run while this thread was waiting.
                    checkPoolState();
                } catch(PoolException e) {
                    throw new NoEntryPoolException(e.getMessage());
                }
                // While fewer entries are allocated than exist, a free existing entry is reused;
                // otherwise a new one is created in an empty slot.
                if (nAllocatedEntries < size) {
                    // try to find a free pool entry (strategy #1)
                    for (int i = 0; i < entries.length; i++) {
                        PoolEntry entry = entries[i];
                        if (entry != null && !entry.isAllocated()) {
                           entry.allocate();
                           allocate();
                           // wake up some waiting thread
                           notifyAll();
                           debug("allocate strategy#1: slot=" + i);
                           return entry;
                        }
                    }
                    // in some odd cases, it could be happen
                    throw new NoEntryPoolException("No free entries [strategy #1]");
                } else {
                    // try to create a new pool entry (strategy #2)
                    for (int i = 0; i < entries.length; i++) {
                        PoolEntry entry = entries[i];
                        if (entry == null) {
                            try {
                                entry = factory.createPoolEntry();
                            } catch(PoolException e) {
                                throw new NoEntryPoolException(
					"Cannot create a new pool entry", e
				);
                            }
                            entry.setID(i);
                            entry.allocate();
                            // The counters are updated before the entry is stored, but both happen
                            // under the pool lock, so no other thread sees a partial state.
                            allocate();
                            size++;
                            entries[i] = entry;
                            // wake up some waiting thread
                            notifyAll();
                            debug("allocate strategy#2: slot=" + i);
                            return entry;
                        }
                    }
                    // in some odd cases, it could be happen
                    throw new NoEntryPoolException("No free entries [strategy #2]");
                }
            }
        }
    }
    
    /**
     * Deallocate the entry. It was allocated by <code>allocation</code> methods.
     * @throws PoolException if the pool was destroyed
     * or it there is no the pool entry in this pool.
     */
    public synchronized void deallocateEntry(PoolEntry entry)
	    throws PoolException {
        checkPoolState();
        checkPoolEntry(entry);
        // Deallocating an entry that is already free returns quietly, so a repeated call does not
        // make the allocation count negative.
        if (!entry.isAllocated()) {
            return;
        }
        entry.deallocate();
        nAllocatedEntries--;

        // wake up some waiting thread ...
        notifyAll();

        debug("deallocate slot=" + entry.getID());
    }

    /**
     * Destroy this pool entry (this pool entry offset will be free to
     * be filled).
     */
    public synchronized void destroyEntry(PoolEntry entry) 
            throws PoolException {
        checkPoolState();
        checkPoolEntry(entry);
        
        factory.destroyPoolEntry(entry);
        // The freed slot becomes null so that strategy #2 can fill it again later with a fresh
        // entry.
        entries[entry.getID()] = null;
        // A free entry was not counted as allocated.
        if (entry.isAllocated()) {
            nAllocatedEntries--;
        }
        size--;
        nDestructions++;
        
        // wake up some waiting thread
        notifyAll();

        debug("destroy slot=" + entry.getID());
    }

    /**
     * Destroy the pool and all its entries (allocated and free).
     */
    public synchronized void destroy() throws PoolException {
        checkPoolState();

        debug("destroying pool ...");
        // call to the factory destructor with each entry
        for (int i = 0; i < entries.length; i++) {
            PoolEntry entry = entries[i];
            if (entry != null) {
                factory.destroyPoolEntry(entry);
            }
        }
        // After this, every public operation except the getters throws. Waiters are woken so that
        // they see the destroyed state.
        size = -1;

        // wake up all waiting threads ...
        notifyAll();

        destructionTime = System.currentTimeMillis();

        debug("pool destroyed.");
    }

    /**
     * Check if this pool is in a valid state.
     * If the pool was destroyed, then throw a <code>PoolException</code>.
     * @throws PoolException if the pool was destroyed.
     */
    private void checkPoolState() throws PoolException {
        if (size == -1) {
            throw new PoolException("Pool was destroyed");
        }
    }

    /**
     * Check if this pool entry belongs to this pool. If de pool entry
     * was not allocated by this pool, then throw a <code>PoolException</code>.
     * @throws PoolException if the pool entry does not belong to this pool.      
     */
    private void checkPoolEntry(PoolEntry entry) throws PoolException {
        int entryID = entry.getID();
        // Compares identity with the slot, so an entry with a matching ID from another pool is
        // rejected.
        if (entryID < 0 || entryID >= maxSize || entries[entryID] != entry) {
            throw new PoolException("Pool entry not belong to this pool");
        }
    }

    /**
     * Register a pool entry as allocated
     */
    private void allocate() {
        nAllocatedEntries++;
        nAllocations++;
        // Tracks the highest number of entries allocated at the same time.
        if (nAllocatedEntries > maxAllocatedEntries) {
            maxAllocatedEntries = nAllocatedEntries;
        }
    }
    /**
     * Write debug information.
     */
    private void debug(String message) {
        if (debug) {
            System.out.println("Pool[" + name + "]: " + message);
        }
    }

    /** 
     * Get the pool statistics, returning a <code>Stat</code>
     * object that snapshots the pool state.
     * @return the pool statistics.
     */
    public Stat getStat() {
        // Takes a snapshot of the counters, with no lock held.
        return new Stat();
    }

    /**
     * Pool statistics.
     * @see #getPoolEntryStat.
     */
    public class Stat {
        public long creationTime;
        public long destructionTime;
        public int  nAllocationRequests;
        public int  nAllocations;
        public int  nDestructions;
        public int  nFullPool;
        public int  maxAllocatedEntries;

        private Stat() {
            creationTime        = Pool.this.creationTime;
            destructionTime     = Pool.this.destructionTime;
            nAllocationRequests = Pool.this.nAllocationRequests;
            nAllocations        = Pool.this.nAllocations;
            nDestructions       = Pool.this.nDestructions;
            nFullPool           = Pool.this.nFullPool;
            maxAllocatedEntries = Pool.this.maxAllocatedEntries;
        }
        /**
         * Return the number of milliseconds this pool was up.
         */
        public long uptime() {
            long tf;
            // A destructionTime of 0 means the pool is still alive, so uptime runs up to the
            // current time.
            if (destructionTime == 0) {
                tf = System.currentTimeMillis();
            } else {
                tf = destructionTime;
            }
            return (tf - creationTime);
        }

        /**
         * Get a pool statistics for each pool entry in this pool.
         * @return an array of <code>PoolEntry.Stat</code>. Each
         * entry have a snapshot of a pool entry.
         */
        public PoolEntry.Stat[] getPoolEntryStat() {
            // The slots are read under the pool lock, so no entry is added or removed between the
            // two passes.
            synchronized (Pool.this) {
                int nEntries = 0;
                for (int i = 0; i < Pool.this.entries.length; i++) {
                    PoolEntry entry = Pool.this.entries[i];
                    if (entry != null) {
                        nEntries++;
                    }
                }
                PoolEntry.Stat[] stats = new PoolEntry.Stat[nEntries];
                int j = 0;
                for (int i = 0; i < Pool.this.entries.length; i++) {
                    PoolEntry entry = Pool.this.entries[i];
                    if (entry != null) {
                        stats[j++] = entry.getStat();
                    }
                }
                return stats;
            }
        }
        /**
         * Returns a report with the pool statistics followed by
         * a table with the details of each pool entry and their totals.
         */
        public String toString() {
            String sDestructionTime = (destructionTime == 0
                ? "" : new Date(destructionTime).toString());
            
            // name, minSize, maxSize and size are read live from the pool, not from the snapshot.
            String s = "name                = " + name + "\n"
                     + "minSize             = " + minSize + "\n"
                     + "maxSize             = " + maxSize + "\n"
                     + "size                = " + size + "\n"
                     + "creationTime        = " + new Date(creationTime) + "\n"
                     + "destructionTime     = " + sDestructionTime + "\n"
                     + "uptime              = " + uptime() + " ms\n"
                     + "nAllocationRequests = " + nAllocationRequests + "\n"
                     + "nAllocations        = " + nAllocations + "\n"
                     + "nDestructions       = " + nDestructions + "\n"
                     + "nFullPool           = " + nFullPool + "\n"
                     + "maxAllocatedEntries = " + maxAllocatedEntries + "\n\n";


            s += "Pool entries details:\n\n";
            s += "    " + Padder.lpad("id", 5)
                 + " " + Padder.lpad("allocs", 6)
                 + " " + Padder.lpad("allocTime", 10)
                 + " " + Padder.lpad("avgTime", 9)
                 + " (ms)" + "\n";
            s += "    " + Padder.rpad("", 33, '-') + "\n";

            long nTotalAllocations = 0;
            long totalAllocatedTime = 0;

            PoolEntry.Stat[] stats = getPoolEntryStat();
            for (int i = 0; i < stats.length; i++) {
                PoolEntry.Stat stat = stats[i];
                s += "    " + stat + "\n";
                nTotalAllocations += stat.nAllocations;
                totalAllocatedTime += stat.allocatedTime;
            }
            long avgTime = 0;
            // Guards against division by zero when no entry has ever been allocated.
            if (nTotalAllocations > 0) {
                avgTime = totalAllocatedTime / nTotalAllocations;
            }
            s += "    " + Padder.rpad("", 33, '-') + "\n";
            s += "    " + Padder.lpad("Total", 5)
                 + " " + Padder.lpad(nTotalAllocations, 6)
                 + " " + Padder.lpad(totalAllocatedTime, 10)
                 + " " + Padder.lpad(avgTime, 9)
                 + "\n";
          
            return s;
        }
    } // Pool.Stat
} // Pool
