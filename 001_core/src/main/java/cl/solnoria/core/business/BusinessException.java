/*
 * Checked exception that adds nothing to Exception; its four constructors pass no argument, a
 * message, a cause, or both to super.
 */
package cl.solnoria.core.business;

public class BusinessException extends Exception {

    public BusinessException() {
        super();
    }

    public BusinessException(String message) {
        super(message);
    }

    public BusinessException(Throwable cause) {
        super(cause);
    }

    public BusinessException(String message, Throwable cause) {
        super(message, cause);
    }
}
