/*
 * Checked exception with no state of its own; it can be built empty, with a message, or with a
 * message and its cause.
 */
package cl.solnoria.core.business;

public class ServiceLocatorException extends Exception {

    public ServiceLocatorException() {
        super();
    }

    public ServiceLocatorException(String message) {
        super(message);
    }

    public ServiceLocatorException(String message, Throwable cause) {
        super(message, cause);
    }
}
