package cl.solnoria.core.util;

import java.io.Serializable;
import java.security.Principal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Simplified security context of a user session.
 */
public class SecurityContext implements Serializable {

	private static final long serialVersionUID = 4862685420965258997L;
	
	private String userName;
	/**
	 * Each granted role is stored as both key and value, so values() gives the role names.
	 */
	private Map userRoles;
	
	public SecurityContext(String[] roles, EJBContext ctx) {
	    userRoles = new HashMap();
	    userName = ctx.getCallerPrincipal().getName();
	    // Only the roles passed in are checked; any other role the caller holds reads as absent.
	    for(int i = 0; i < roles.length; i++) {
	        if (ctx.isCallerInRole(roles[i]))
	            userRoles.put(roles[i], roles[i]);
	    }
	}

	public SecurityContext(String[] roles, HttpServletRequest request) {
	    userRoles = new HashMap();
	    Principal p = request.getUserPrincipal();

	    if (p == null)
	        userName = "ANONYMOUS";
	    else
	        userName = p.getName();
	    
	    for(int i = 0; i < roles.length; i++) {
	        if (request.isUserInRole(roles[i]))
	            userRoles.put(roles[i], roles[i]);
	    }
	}

	/**
	 * Gets the user name. If SecurityContext is created from a servlet context (servlet or jsp)
	 * and the context contains a <code>Principal</code> with null value, then "ANONYMOUS" 
	 * default name is given.
	 * 
	 * @return the user name.
	 */
	public String getUserName() {
		return userName;
	}
	
	/**
	 * Tells whether user is in role.
	 * 
	 * @return true if the user is in the given role.
	 */
	public boolean isUserInRole(String role) {
	    if (userRoles.get(role) != null)
	        return true;
	    return false;
	}
	
	/**
	 * Gets the user roles.
	 * 
     * @return user defined roles.
     */
    public String[] getUserRoles() {
	    Collection c = userRoles.values();
	    // The order of the roles follows HashMap iteration, not the order given.
	    return (String[]) c.toArray(new String[]{});
	}
	
	/**
     * This context as a String.
     * 
     * @return the user name and roles as a String.
     */
    public String toString() {
	    String text = "userName = \"" + userName + "\" userRoles = [";
	    String roles[] = getUserRoles();
	    for(int i = 0; i < roles.length; i++) {
	        text += roles[i];
	        if (i + 1 < roles.length)
	            text += ", ";
	    }
	    text += "]";
	    return text;
	}
}
