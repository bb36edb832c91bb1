package cl.solnoria.core.util.pool;

import cl.solnoria.core.util.Padder;

/**
 * The object stored in a pool.
 * It encapsulates the instance and has a flag to register 
 * if it is allocated or free.
 * Note: this class is *not* thread-safe.
 */
public class PoolEntry
{
    private int id;
    private boolean allocated;
    private Object object;                        

    // statistics
    private int  nAllocations;
    private long allocatedTime;
    private long ti, tf;

    public PoolEntry(Object object) {
        this.object = object;
    }

    public void setID(int id) {
        // The pool sets the ID to the entry's slot index, and checkPoolEntry depends on it staying
        // unchanged.
        this.id = id;
    }

    public int getID() {
        return id;
    }
    
    public boolean isAllocated() {
        return allocated;
    }

    public void allocate() {
        allocated  = true;
        nAllocations++;

        // Records the allocation start time; deallocate adds the time that has passed since then.
        ti = System.currentTimeMillis();
    }

    public void deallocate() {
        allocated  = false;
        
        tf = System.currentTimeMillis();
        allocatedTime += (tf - ti);
    }

    public Object getObject() {
        return object;
    }

    public Stat getStat() {
        return new Stat();
    }

    /**
     * A snapshot of the Pool entry.
     */
    public class Stat {
        public int  nAllocations;
        public long allocatedTime;

        private Stat() {
            nAllocations  = PoolEntry.this.nAllocations;
            allocatedTime = PoolEntry.this.allocatedTime;
        }

        public long avgAllocatedTime() {
            if (nAllocations == 0) {
                return 0;
            } else {
                // Integer average. For example, 1000 ms over 3 allocations gives 333.
                return allocatedTime / nAllocations;
            }
        }

        /**
         * The column widths 5, 6, 10 and 9 must match the header in Pool.Stat.toString.
         */
        public String toString() {
            return Padder.lpad(id, 5) + " " +
                   Padder.lpad(nAllocations, 6) + " " +
                   Padder.lpad(allocatedTime, 10) + " " + 
                   Padder.lpad(avgAllocatedTime(),9);
        }
    }
}
