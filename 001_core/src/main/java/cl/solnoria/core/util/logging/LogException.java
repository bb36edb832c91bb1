/*
 * Checked exception built from a message, with or without a wrapped cause.
 */
package cl.solnoria.core.util.logging;

public class LogException extends Exception {

    public LogException(String message) {
        super(message);
    }

    public LogException(String message, Throwable cause) {
        super(message, cause);
    }
}
