/*
 * Adds explicit session opening and closing to a business delegate, each failing with
 * BusinessException.
 */
package cl.solnoria.core.business;

public interface SessionableBusinessDelegate extends BusinessDelegate {

  void openSession() throws BusinessException;

  void closeSession() throws BusinessException;

}
