package cl.solnoria.core.util.capabilities;

/**
 * Interface that represents an object that has repeatable capability.
 */
public interface Repeatable extends Capable {

    /**
     * Tells whether this object can be repeated.
     */
    boolean isRepeatable();

}
