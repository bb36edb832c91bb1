/*
 * Checked exception that can only be built with both a message and a cause.
 */
package cl.solnoria.core.integration.DAO;

public class DAOException extends Exception {

    public DAOException(String message, Throwable cause) {
        super(message, cause);
    }
}
