/*
 * Presents a JDBC ResultSet as a DataAdapter and wraps each SQLException in a DAOException that
 * names the operation that failed. next() can also limit how many rows come out: top is the
 * maximum, and 0 means no limit.
 */
package cl.solnoria.core.integration.DAO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ResultSetDataAdapter extends DataAdapter {
  private ResultSet rs;
  private int top;
  /**
   * Counts the rows delivered by next(); it only grows while top is non-zero.
   */
  private int nLoadedRows = 0;

  public ResultSetDataAdapter(ResultSet rs, int top) {
    this.rs = rs;
    this.top = top;
  }

  /**
   * Column numbers are JDBC indexes, which start at 1.
   */
  public int getInt(int column) throws DAOException {
    try {
      return rs.getInt(column);
    }
    catch(SQLException e) {
      throw new DAOException("Cannot get int column '"+column+"'.", e);
    }
  }

  public String getString(int column) throws DAOException {
    try {
      return rs.getString(column);
    }
    catch(SQLException e) {
      throw new DAOException("Cannot get String column '"+column+"'.", e);
    }
  }

  public void setFetchSize(int rows) throws DAOException {
    try {
      rs.setFetchSize(rows);
    }
    catch(SQLException e) {
      throw new DAOException("Cannot set fetch size to '"+rows+"' rows.", e);
    }
  }

  public int getFetchSize() throws DAOException {
    try {
      return rs.getFetchSize();
    }
    catch(SQLException e) {
      throw new DAOException("Cannot get fetch size.", e);
    }
  }

  public boolean next() throws DAOException {
    try {
      // The counter moves only after rs.next() finds a row. With top 2, the third call finds a
      // row, but the counter becomes 3 > 2, so it returns false.
      return rs.next() && (top == 0 || ++nLoadedRows <= top);
    }
    catch(SQLException e) {
      throw new DAOException("Cannot get next row.", e);
    }
  }

  public void close() throws DAOException {
    try {
      rs.close();
    }
    catch(SQLException e) {
      throw new DAOException("Cannot close data adapter.", e);
    }
  }
}
