package cl.solnoria.core.business;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote counterpart of the <code>BusinessService</code> interface, for services
 * exposed through remote interfaces.
 */
public interface RemoteBusinessService extends Remote {

	/**
	 * Mirrors BusinessService.getVersion but adds RemoteException, as every method on a Remote
	 * interface must.
	 */
	public String getVersion() throws BusinessException, RemoteException;

}
