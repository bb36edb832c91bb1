/*
 * An abstract row cursor: next moves to a row, the getters read columns by index, the fetch size
 * is set in rows, and close ends it. Every operation fails with DAOException.
 */
package cl.solnoria.core.integration.DAO;

public abstract class DataAdapter {
  public abstract int getInt(int column) throws DAOException;
  public abstract String getString(int column) throws DAOException;
  public abstract void setFetchSize(int rows) throws DAOException;
  public abstract int getFetchSize() throws DAOException;
  public abstract boolean next() throws DAOException;
  public abstract void close() throws DAOException;
}
