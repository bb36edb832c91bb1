package cl.solnoria.core.util.capabilities;

/**
 * Interface that represents an object that has printing capability.
 */
public interface Printable extends Capable {

    /**
     * Tells whether this object can be printed.
     */
    boolean isPrintable();

}
