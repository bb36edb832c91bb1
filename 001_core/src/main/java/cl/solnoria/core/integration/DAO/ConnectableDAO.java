/*
 * A data access object that opens, closes and reports its own connection.
 */
package cl.solnoria.core.integration.DAO;

public interface ConnectableDAO {
  void openConnection() throws DAOException;
  void closeConnection() throws DAOException;
  boolean isConnected();
}
