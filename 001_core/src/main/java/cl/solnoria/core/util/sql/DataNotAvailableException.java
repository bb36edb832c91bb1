/*
 * Checked SQLException subtype, so callers can catch this case apart from other SQL errors.
 */
package cl.solnoria.core.util.sql;

import java.sql.SQLException;

public class DataNotAvailableException extends SQLException {

    private static final long serialVersionUID = 8407410135995544490L;

    public DataNotAvailableException() {
    }

    /**
     * The argument becomes the exception message via SQLException(String), leaving getSQLState()
     * null.
     */
    public DataNotAvailableException(String SQLState) {
        super(SQLState);
    }
}
