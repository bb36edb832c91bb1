/*
 * Checked exception that callers must catch or declare; it can carry a message, a cause, both or
 * neither.
 */
package cl.solnoria.core.util.crypto;

public class TripleDESEngineException extends Exception {
    /**
     * A fixed serial version keeps serialized instances readable after recompiling.
     */
    private static final long serialVersionUID = -383802552177088655L;
    public TripleDESEngineException() {}

    public TripleDESEngineException(String message) {
        super(message);
    }

    public TripleDESEngineException(Throwable cause) {
        super(cause);
    }

    public TripleDESEngineException(String message, Throwable cause) {
        super(message, cause);
    }
}
