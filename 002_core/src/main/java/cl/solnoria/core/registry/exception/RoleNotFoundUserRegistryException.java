package cl.solnoria.core.registry.exception;

/**
 * Indicates that the role is not found.
 */
public class RoleNotFoundUserRegistryException extends UserRegistryException {

    /**
     * Serial ID
     */
    private static final long serialVersionUID = -3996187939970652620L;

    /**
     * Constructs an exception with no detail message.
     */
    public RoleNotFoundUserRegistryException() {}

    /**
     * Construct an exception with the specificed detail message.
     * 
     * @param message
     *            The detail message.
     */
    public RoleNotFoundUserRegistryException(String message) {
        // Callers that catch UserRegistryException also catch this type; catch it first to tell a
        // missing role apart.
        super(message);
    }

    /**
     * Construct an exception that is the result of a rethrown exception.
     * 
     * @param cause
     *            The exception that is the cause of this exception.
     */
    public RoleNotFoundUserRegistryException(Throwable cause) {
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
    public RoleNotFoundUserRegistryException(String message, Throwable cause) {
        // Both message and cause are kept; use this form when rethrowing a lower-level failure
        // with context.
        super(message, cause);
    }

}
