package cl.solnoria.core.util.capabilities;

/**
 * Interface for all object capabilities traits. This interface has
 * not any method and is used solely for traceability and unify purposes.
 */
public interface Capable {

}
