package cl.solnoria.core.util;

/**
 * A queue is a thread-safe first-in, first-out data structure with
 * an application-defined capacity. A Queue instance has
 * an internal array that it uses to hold the queued
 * elements. The Queue instance guarantees that multiple producers
 * can simultaneously enqueue elements, and multiple consumers can
 * simultaneously dequeue elements to and from a Queue instance.
 */
public class Queue {

    /**
     * Circular buffer: slots from getIndex to putIndex hold the queued elements, in order.
     */
    private Object[] items;
    private int capacity, size;
    private int putIndex, getIndex;

    /**
     * Constructs a Queue instance with the specified capacity.
     * @param capacity The capacity, or the number of elements a
     * Queue instance can hold.
     */
    public Queue(int capacity) {
        this.capacity = capacity;
        // A negative capacity throws here. With zero capacity, put and get both wait forever.
        items = new Object[capacity];
    }

    /**
     * Puts, or enqueues, an element in this Queue. If the queue
     * is full, the caller waits until enough space is available.
     * @param element The element to be put in the queue.
     * @exception InterruptedException If the current thread has
     * been interrupted.
     */
    public void put(Object element)
        throws InterruptedException {
        synchronized (this) {
            // Loop rather than if: notifyAll wakes every waiter, so the condition must be
            // re-checked before writing.
            while (size == capacity)
                wait();
            items[putIndex] = element;
            // Re-anchoring the head on the first element keeps indexes consistent after release()
            // or clear() reset size alone.
            if (++size == 1)
                getIndex = putIndex;
            // Wraps around, e.g. capacity 4 and putIndex 3 gives 0.
            putIndex = (putIndex + 1) % capacity;
            // Producers and consumers wait on the same monitor, so notify() could wake the wrong
            // kind.
            notifyAll();
        }
    }

    /**
     * Gets, or dequeues, an element from this Queue instance.
     * If the queue is empty, the caller waits for elements to be
     * put into the empty queue.
     * @return The head of this queue.
     * @exception InterruptedException If the current thread has
     * been interrupted.
     */
    public Object get()
        throws InterruptedException {
        synchronized (this) {
            while (size == 0)
                wait();
            Object element = items[getIndex];
            // Drops the queue's reference so the dequeued element can be garbage-collected.
            items[getIndex] = null;
            --size;
            getIndex = (getIndex + 1) % capacity;
            notifyAll();
            return element;
        }
    }

    /**
     * Get the head of the queue without removing it.
     */
    public Object peek() {
        synchronized (this) {
            if (size == 0) return null;
            Object element = items[getIndex];
            notifyAll();
            return element;
        }
    }

    /**
     * Releases all elements from this queue.
     */
    public synchronized void release() {
        for (int i=0; i<items.length; i++) items[i] = null;
        size = 0;
    }

    /**
     * Clears the queue pointers without releasing references.
     */
    public synchronized void clear() {
        // Slots keep their references until overwritten by later puts.
        size = 0;
    }

    /**
     * Gets the current number of elements in this queue.
     */
    public synchronized int size() { return size; }

    /**
     * Gets the capacity of this queue instance.
     */
    public int capacity() { return capacity; }
}
