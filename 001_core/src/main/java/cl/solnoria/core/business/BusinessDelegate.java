package cl.solnoria.core.business;

/**
 * Marker interface for Business Delegate pattern
 */
public interface BusinessDelegate {
}
