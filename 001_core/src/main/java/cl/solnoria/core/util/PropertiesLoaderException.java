package cl.solnoria.core.util;

/**
 * Generated when file cannot be loaded (not found or unexpected values).
 */
public class PropertiesLoaderException extends Exception {

    /**
     * Creates a new PropertiesLoaderException object.
     *
     */
    public PropertiesLoaderException() {
        // Leaves both message and cause null, so getMessage() returns null.
        super();
    }


    /**
     * Creates a new PropertiesLoaderException object.
     *
     * @param msg String passed to Exception like message
     */
    public PropertiesLoaderException(String msg) {
        super(msg);
    }


    /**
     * Creates a new PropertiesLoaderException object.
     *
     * @param msg String passed to Exception like message
     * @param t cause
     */
    public PropertiesLoaderException(String msg, Throwable t) {
        // Keeps the underlying failure reachable through getCause() while adding a message.
        super(msg,t);
    }


    /**
     * Creates a new PropertiesLoaderException object.
     *
     * @param t cause
     */
    public PropertiesLoaderException(Throwable t) {
        // Throwable builds the message from the cause's toString(), or null when the cause is
        // null.
        super(t);
    }

}
