package cl.solnoria.core.util.constraint;

/**
 * Soporte para restricciones de objetos.
 *
 */
public interface Constraint {
    /**
     * Returns true when the value satisfies the restriction. Implementations may throw
     * IllegalArgumentException on a wrong type.
     */
    boolean check(Object value);
}
