/*
 * Creates a business delegate by looking up the class registered under a name in a caller-supplied
 * map and instantiating it through its no-argument constructor, reporting an unknown name or a
 * failed creation as a BusinessException.
 */
package cl.solnoria.core.business;

import java.util.Map;

public abstract class BusinessDelegateFactory {

	public static final String LOCAL = "Local";
	public static final String EJB_LOCAL = "EJBLocalHome";
	public static final String EJB_REMOTE = "EJBHome";

	protected BusinessDelegateFactory() { super(); }

	public static BusinessDelegate getInstance(String name, Map delegateClasses)
		throws BusinessException {
		
		BusinessDelegate businessDelegate = null;
		// Map values must be Class objects, since a value of any other type fails this cast before
		// the try block.
		Class delegateClass = (Class) delegateClasses.get(name);
		
		if (delegateClass == null)
			throw new BusinessException("Unknown '" + name + "' business delegate.");
		
		try {
			// Creation failures and a class that is not a BusinessDelegate both land in the catch
			// below.
			businessDelegate = (BusinessDelegate) delegateClass.newInstance();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new BusinessException("Cannot initialize '" + name + 
					"' business delegate.");
		}
		return businessDelegate;
	}

}
