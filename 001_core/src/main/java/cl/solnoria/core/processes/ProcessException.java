/*
 * Checked exception built from a message, with or without the cause it wraps.
 */
package cl.solnoria.core.processes;

public class ProcessException extends Exception {

    public ProcessException(String message) {
        super(message);
    }

    public ProcessException(String message, Throwable cause) {
        super(message, cause);
    }
}
