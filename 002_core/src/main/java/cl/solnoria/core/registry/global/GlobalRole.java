package cl.solnoria.core.registry.global;

import cl.solnoria.core.registry.GlobalRoleUserInfo;
import cl.solnoria.core.registry.exception.UserRegistryException;

import java.util.Collection;

/**
 * This interface represents the methods to be implemented by a caller for global roles. 
 */
public interface GlobalRole {
    
    // Management operations

    /**
     * This method must be implemented to return an enterprise collection that the caller can use to seach against user memberships. 
     * 
     * @param context The context object for this method invocation.
     * @param userID the user identifier.
     * @return A collection of enterprises.
     * @throws UserRegistryException Something unexpected has happened with the operation.
     */    
    public Collection getEnterprises(Object context, String userID) throws UserRegistryException;

    /**
     * isUserMember for user searchs against the default enterprise. 
     * 
     * @param context The context object for this method invocation.
     * @param userID The user identifier.
     * @return boolean True if the user is a member of the enterprise.
     * @throws UserRegistryException Something unexpected has happened with the operation.
     */    
    public boolean isUserMember(Object context, String userID) throws UserRegistryException;

    /**
     * isUserMember for user. 
     * 
     * @param context The context object for this method invocation.
     * @param userID The user identifier.
     * @param enterpriseID The enterprise to check for membership.                      
     * @return boolean True if the user is a member of the enterprise.
     * @throws UserRegistryException Something unexpected has happened with the operation.
     */    
    public boolean isUserMember(Object context, String userID, String enterpriseID) throws UserRegistryException;

    /**
     * This method must be implemented to return an user collection that the caller can use to search against user memberships. 
     * 
     * @param context The context object for this method invocation.
     * @return A collection of users.
     * @throws UserRegistryException Something unexpected has happened with the operation.
     */    
    public Collection getUsers(Object context) throws UserRegistryException;

    /**
     * This method must be implemented to return an user collection that the caller can use to search against user memberships. 
     * 
     * @param context The context object for this method invocation.
     * @param enterpriseID The enterprise to be queried.      
     * @return A collection of users.
     * @throws UserRegistryException Something unexpected has happened with the operation.
     */    
    public Collection getUsers(Object context, String enterpriseID) throws UserRegistryException;

    // user methods

    /**
     * Gets the user information. Every implementation should ensure that if isUserMember() was called, and returned true, that the information of the user must be retrievable. The behavior if
     * isUsermember() was not to be called beforehand or it returned false, is implementation defined.
     * 
     * @param context The context object for this method invocation.
     * @param userID The user identifier.
     * @param enterpriseID The enterprise to check for membership.     
     * @return GlobalRoleUserInfo A GlobalRoleUserInfo object
     * @throws UserRegistryException Something unexpected has happened with the operation.
     * @see #isUserMember(java.lang.Object, java.lang.String, java.lang.String)
     */
    public GlobalRoleUserInfo getUserInfo(Object context, String userID, String enterpriseID) throws UserRegistryException;

}
