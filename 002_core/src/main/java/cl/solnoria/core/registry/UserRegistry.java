/*
 * Declares the operations of a user registry: reads and membership checks over applications,
 * application roles, users, enterprises and global roles; account controls such as blocking, login
 * recording and password changes; and create, modify and remove for users, applications, roles and
 * enterprises. Apart from version, reload and the two getContext methods, every method takes an
 * Object context as its first argument, so a caller first obtains one from getContext. Every
 * method declares UserRegistryException.
 */
package cl.solnoria.core.registry;

import cl.solnoria.core.registry.exception.UserRegistryException;

import java.util.Collection;

public interface UserRegistry {
    
    public String version() throws UserRegistryException;
    
    /**
     * Takes a user's credentials, unlike the no-argument form below.
     */
    public Object getContext(String userID, String password)
            throws UserRegistryException;
    
    public Object getContext() throws UserRegistryException;
    
    public Collection getApplications(Object context)
                    throws UserRegistryException;
    
    public Collection getAppRoles(Object context, String applicationID)
                    throws UserRegistryException;
    
    public Application getApplication(Object context, String applicationID)
                    throws UserRegistryException;
    
    public AppRole getAppRole(Object context, String applicationID,
                    String roleID) throws UserRegistryException;
    
    public User getUser(Object context, String userID) throws UserRegistryException;
    
    public Enterprise getEnterprise(Object context, String enterpriseID)
                    throws UserRegistryException;
    
    /**
     * Filters by user, application and role together.
     */
    public Collection getEnterprises(Object context,
            String userID, String applicationID, String roleID)
            throws UserRegistryException;
    
    /**
     * Each method here and in the following lookups comes in two forms, and the longer form adds
     * an enterpriseID argument.
     */
    public boolean isUserInApplication(Object context, String userID,
            String applicationID) throws UserRegistryException;
    
    public boolean isUserInApplication(Object context, String userID,
            String applicationID, String enterpriseID)
            throws UserRegistryException;
    
    public boolean isUserInRole(Object context, String userID,
            String applicationID, String roleID) throws UserRegistryException;
    
    public boolean isUserInRole(Object context, String userID,
            String applicationID, String roleID, String enterpriseID)
            throws UserRegistryException;
    
    public Collection getUserRoles(Object context, String userID,
                    String applicationID) throws UserRegistryException;
    
    public Collection getUserRoles(Object context, String userID,
            String applicationID, String enterpriseID)
            throws UserRegistryException;
    
    public Collection getUsers(Object context, String applicationID,
                    String roleID) throws UserRegistryException;
    
    public Collection getUsers(Object context, String applicationID,
            String roleID, String enterpriseID) throws UserRegistryException;
    
    public Collection getUserRolesConcepts(Object context,
                    String userID, String applicationID)
                    throws UserRegistryException;
    
    /**
     * Besides the enterpriseID variants, the concept lookups come with and without a getParents
     * flag, giving four forms.
     */
    public Collection getUserRolesConcepts(Object context,
                    String userID, String applicationID, boolean getParents)
                    throws UserRegistryException;
    
    public Collection getUserRolesConcepts(Object context,
            String userID, String applicationID, String enterpriseID)
            throws UserRegistryException;
    
    public Collection getUserRolesConcepts(Object context,
            String userID, String applicationID, String enterpriseID, 
            boolean getParents) throws UserRegistryException;
    
    /**
     * Global roles take no applicationID, whereas application roles are always addressed by
     * applicationID and roleID.
     */
    public Collection getGlobalRoles(Object context)
                    throws UserRegistryException;
    
    public Collection getGlobalEnterprises(Object context, String userID,
                    String globalRoleID) throws UserRegistryException;
    
    public boolean isUserInGlobalRole(Object context, String userID,
            String roleID) throws UserRegistryException;
    
    public boolean isUserInGlobalRole(Object context, String userID,
            String roleID, String enterpriseID) throws UserRegistryException;
    
    public Collection getGlobalUsers(Object context, String globalRoleID)
                    throws UserRegistryException;
    
    public Collection getGlobalUsers(Object context, String globalRoleID,
            String enterpriseID) throws UserRegistryException;
    
    public Collection getUserGlobalRoles(Object context, String userID) 
            throws UserRegistryException;
    
    public Collection getUserGlobalRoles(Object context, String userID,
            String enterpriseID) throws UserRegistryException;
    
    /**
     * Returns the user, enterprise and role link with its named attributes as a
     * GlobalRoleUserInfo.
     */
    public GlobalRoleUserInfo getGlobalRoleUserInfo(Object context,
            String userID, String globalRoleID) throws UserRegistryException;
    
    /**
     * blockUser, unblockUser and isUserBlocked act on one per-user blocked state; LDAPUser writes
     * User.isBlocked into ldapUserAttributeBlocked.
     */
    public void blockUser(Object context, String userID)
                    throws UserRegistryException;
    
    public void unblockUser(Object context, String userID)
                    throws UserRegistryException;
    
    public boolean isUserBlocked(Object context, String userID)
                throws UserRegistryException;
    
    public void changeUserPassword(Object context, String userID, String oldPassword, String newPassword)
                    throws UserRegistryException;
    
    /**
     * Same as the four-argument form, but also takes a confirmation string for the new password.
     */
    public void changeUserPassword(Object context, String userID,
                    String oldPassword, String newPassword,
                    String confirmation) throws UserRegistryException;
    
    public boolean mustUserChangePassword(Object context, String userID)
                    throws UserRegistryException;
    
    /**
     * failed tells a failed login attempt apart from a good one.
     */
    public void registerUserLogin(Object context, String userID,
                            boolean failed) throws UserRegistryException;
    
    public UserInfo getUserInfo(Object context, String userID)
                throws UserRegistryException;
    
    public void forceUserChangePassword(Object context, String userID)
                    throws UserRegistryException;
    
    /**
     * Only createUser, among the create methods, takes a password; modifyUser takes none, so
     * password changes go through the changeUserPassword methods.
     */
    public void createUser(Object context, User user, String password)
                    throws UserRegistryException;
    
    /**
     * Removals take ids, while create and modify take whole beans.
     */
    public void removeUser(Object context, String userID)
                    throws UserRegistryException;
    
    public void modifyUser(Object context, User user)
                    throws UserRegistryException;
    
    public void createApplication(Object context, Application application)
                    throws UserRegistryException;
    
    public void removeApplication(Object context, String applicationID)
                    throws UserRegistryException;
    
    public void modifyApplication(Object context, Application application)
                    throws UserRegistryException;
    
    public void createAppRole(Object context, AppRole appRole)
                    throws UserRegistryException;
    
    public void removeAppRole(Object context, String applicationID,
                    String roleID) throws UserRegistryException;
    
    public void modifyAppRole(Object context, AppRole appRole)
                    throws UserRegistryException;
    
    /**
     * Assign and unassign come in pairs, and the five-argument forms add an enterpriseID.
     */
    public void assignAppRole(Object context, String userID,
            String applicationID, String roleID) throws UserRegistryException;
    
    public void unassignAppRole(Object context, String userID,
            String applicationID, String roleID) throws UserRegistryException;
    
    public void assignAppRole(Object context, String userID,
            String applicationID, String roleID, String enterpriseID)
            throws UserRegistryException;
    
    public void unassignAppRole(Object context, String userID,
            String applicationID, String roleID, String enterpriseID)
            throws UserRegistryException;
    
    public void createEnterprise(Object context, Enterprise enterprise)
                    throws UserRegistryException;
    
    public void removeEnterprise(Object context, String enterpriseID)
                    throws UserRegistryException;
    
    public void modifyEnterprise(Object context, Enterprise enterprise)
                    throws UserRegistryException;
    
    /**
     * Takes no context argument.
     */
    public void reload() throws UserRegistryException;
}
