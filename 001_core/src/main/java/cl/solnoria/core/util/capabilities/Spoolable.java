package cl.solnoria.core.util.capabilities;

/**
 * Interface that represents an object that has spoolable capability.
 */
public interface Spoolable extends Capable {

    /**
     * Tells whether this object can be spooled.
     */
    boolean isSpoolable();

}
