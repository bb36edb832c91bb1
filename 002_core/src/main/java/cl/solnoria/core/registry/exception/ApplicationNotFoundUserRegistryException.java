package cl.solnoria.core.registry.exception;

/**
 * Indicates that the application is not found.
 */
public class ApplicationNotFoundUserRegistryException extends UserRegistryException {

    /**
     * Serial ID
     */
    private static final long serialVersionUID = -9010537561140884926L;

    /**
     * Constructs an exception with no detail message.
     */
    public ApplicationNotFoundUserRegistryException() {}

    /**
     * Construct an exception with the specificed detail message.
     * 
     * @param message
     *            The detail message.
     */
    public ApplicationNotFoundUserRegistryException(String message) {
        // Callers that catch UserRegistryException also catch this type, since it is a subclass;
        // catch it first to tell a missing application apart.
        super(message);
    }

    /**
     * Construct an exception that is the result of a rethrown exception.
     * 
     * @param cause
     *            The exception that is the cause of this exception.
     */
    public ApplicationNotFoundUserRegistryException(Throwable cause) {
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
    public ApplicationNotFoundUserRegistryException(String message, Throwable cause) {
        // Both message and cause are kept; use this form when rethrowing a lower-level failure
        // with context.
        super(message, cause);
    }

}
