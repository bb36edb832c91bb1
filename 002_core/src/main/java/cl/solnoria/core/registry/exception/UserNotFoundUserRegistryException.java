package cl.solnoria.core.registry.exception;

/**
 * Indicates that the user is not found.
 */
public class UserNotFoundUserRegistryException extends UserRegistryException {

    /**
     * Serial ID
     */
    private static final long serialVersionUID = 4466654721768982632L;

    /**
     * Constructs an exception with no detail message.
     */
    public UserNotFoundUserRegistryException() {}

    /**
     * Construct an exception with the specificed detail message.
     * 
     * @param message
     *            The detail message.
     */
    public UserNotFoundUserRegistryException(String message) {
        // The global roles catch this type to mean "not registered" and answer false or null
        // instead of failing.
        super(message);
    }

    /**
     * Construct an exception that is the result of a rethrown exception.
     * 
     * @param cause
     *            The exception that is the cause of this exception.
     */
    public UserNotFoundUserRegistryException(Throwable cause) {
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
    public UserNotFoundUserRegistryException(String message, Throwable cause) {
        // Both message and cause are kept; use this form when rethrowing a lower-level failure
        // with context.
        super(message, cause);
    }

}
