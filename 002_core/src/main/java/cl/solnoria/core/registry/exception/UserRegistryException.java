package cl.solnoria.core.registry.exception;

import cl.solnoria.core.business.BusinessException;

/**
 * Indicates that an exception has ocurred working with UserRegistry classes.
 */
public class UserRegistryException extends BusinessException {

    /**
     * Serial ID
     */
    private static final long serialVersionUID = 7711492218166333613L;

    /**
     * Constructs an exception with no detail message.
     */
    public UserRegistryException() {}


    /**
     * Construct an exception with the specificed detail message.
     * 
     * @param message
     *            The detail message.
     */
    public UserRegistryException(String message) {
        // Every not-found exception in this package extends this class, so catching it covers all
        // of them.
        super(message);
    }

    /**
     * Construct an exception that is the result of a rethrown exception.
     * 
     * @param cause
     *            The exception that is the cause of this exception.
     */
    public UserRegistryException(Throwable cause) {
        // The cause is kept, so the original stack trace shows up when this exception is logged.
        super(cause);
    }

    /**
     * Construct an exception that is the result of a rethrown exception.
     * 
     * @param message
     *            The detail message.
     * @param cause
     *            The exception that is the cause of this exception.
     */
    public UserRegistryException(String message, Throwable cause) {
        // Both message and cause are kept; this is the form used to wrap SQLException in the
        // global roles.
        super(message, cause);
    }
    
}
