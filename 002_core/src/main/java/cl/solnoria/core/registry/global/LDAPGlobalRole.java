package cl.solnoria.core.registry.global;

import cl.solnoria.core.registry.GlobalRoleUserInfo;
import cl.solnoria.core.registry.UserRegistryImpl;
import cl.solnoria.core.registry.exception.UserRegistryException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * An class representing a GlobalRole implemented completly in LDAP.
 */
public class LDAPGlobalRole implements GlobalRole {
    
    
    /**
     * Constant that stores an  unmutable list with no elements, to be used in actions no meant to be implemented.
     */
    private static List emptyList = Collections.unmodifiableList(new ArrayList());
    
    /**
     * Stores the UserRegistryImpl.
     */
    protected UserRegistryImpl URImpl = null;

    /**
     * Stores the group name.
     */
    protected String groupName;

    
    /**
     * Creates a new LDAPGlobalRole.
     */
    protected LDAPGlobalRole() {
        // If the registry cannot be obtained, URImpl stays null and the error is dropped; none of
        // the methods shown here read URImpl.
        try {
            this.URImpl = (UserRegistryImpl) UserRegistryImpl.getInstance();
        } 
        catch (UserRegistryException e) { /*  Do nothing  */ }
    }

    /**
     * Register the group name to work against it.
     */
    public void setGroupName(String name) {
        this.groupName = name;
    }
    
    /**
     * @return The group name that this class is working with.
     */
    public String getGroupName() {
        return this.groupName;
    }

    /**
     * This implementation returns no enterprises.
     * 
     * @param context The context object for this method invocation.
     * @param userID the user identifier.
     * @return An empty unmodifiable collection.
     * @throws UserRegistryException Something unexpected has happened with the operation.
     */    
    public Collection getEnterprises(Object context, String userID) throws UserRegistryException {
        // The same shared unmodifiable list is returned every time, so callers cannot add to it.
        return LDAPGlobalRole.emptyList;
    }

    /**
     * This method is not implemented here.
     * 
     * @param context The context object for this method invocation.
     * @param userID The user identifier.
     * @return boolean Always false.  
     * @throws UserRegistryException Something unexpected has happened with the operation.
     */    
    public boolean isUserMember(Object context, String userID) throws UserRegistryException {  
        // Always false, so nobody is a member of an LDAP global role through this class.
        return false;
    }

    /**
     * This method is not implemented here.
     * 
     * @param context The context object for this method invocation.
     * @param userID The user identifier.
     * @param enterpriseID The enterprise to check for membership.                      
     * @return boolean Always false.
     * @throws UserRegistryException Something unexpected has happened with the operation.
     */    
    public boolean isUserMember(Object context, String userID, String enterpriseID) throws UserRegistryException {
        return false;
    }

    /**
     * This implementation returns no users.
     * 
     * @param context The context object for this method invocation.
     * @return An empty unmodifiable collection.  
     * @throws UserRegistryException Something unexpected has happened with the operation..
     */    
    public Collection getUsers(Object context) throws UserRegistryException {
        return LDAPGlobalRole.emptyList;
    }

    /**
     * This implementation returns no users.
     * 
     * @param context The context object for this method invocation.
     * @param enterpriseID The enterprise to be queried.
     * @return An empty unmodifiable collection.  
     * @throws UserRegistryException Something unexpected has happened with the operation..
     */
    public Collection getUsers(Object context, String enterpriseID) throws UserRegistryException {
        return LDAPGlobalRole.emptyList;
    }

    /**
     * Returns information about the requested user within this group.
     * This implementation always return null.
     * 
     * @param context The context information for this method invocation.
     * @param userID User ID.
     * @param enterpriseID The enterprise ID in which the user is a member. 
     * @return GlobalRoleUserInfo A GlobalRoleUserInfo object
     * @throws UserRegistryException Something unexpected has happened with the operation.
     */
    public GlobalRoleUserInfo getUserInfo(Object context, String userID, String enterpriseID) throws UserRegistryException {
        // isUserMember always returns false here, so this method always returns null; both
        // branches give the same answer.
        if (!isUserMember(context, userID, enterpriseID)) {
            return null;
        }
        return null;
    }

}
