package cl.solnoria.core.business;

/**
 * Interface used to handle Business Services calls.
 * It defines the getVersion method which returns the current version of the
 * implementation of this interface.
 */
public interface BusinessService {

	/**
	 * Callers must handle BusinessException even for this simple query.
	 */
	public String getVersion() throws BusinessException;

}
