package cl.solnoria.core.registry.global;

import cl.solnoria.core.registry.GlobalRoleUserInfo;
import cl.solnoria.core.registry.UserRegistryImpl;
import cl.solnoria.core.registry.exception.UserNotFoundUserRegistryException;
import cl.solnoria.core.registry.exception.UserRegistryException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;

/**
 * An class representing a GlobalRole implemented completly in LDAP: its members are those of
 * the directory group that its group name names, under ldap.role.suffix.
 */
public class LDAPGlobalRole implements GlobalRole {
    
    
    /**
     * Constant that stores an  unmutable list with no elements.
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
    public LDAPGlobalRole() {
        // If the registry cannot be obtained, the role cannot be created.
        try {
            this.URImpl = (UserRegistryImpl) UserRegistryImpl.getInstance();
        } 
        catch (UserRegistryException e) { throw new IllegalStateException(e.getMessage()); }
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
     * Returns the local enterprise for a member of the group, else no enterprises.
     * 
     * @param context The context object for this method invocation.
     * @param userID the user identifier.
     * @return A collection of enterprises.
     * @throws UserRegistryException Something unexpected has happened with the operation.
     */    
    public Collection getEnterprises(Object context, String userID) throws UserRegistryException {
        if (!isUserMember(context, userID)) {
            return LDAPGlobalRole.emptyList;
        }
        List enterprises = new ArrayList();
        enterprises.add(this.URImpl.getEnterprise(context, this.URImpl.getEnterpriseID()));
        return enterprises;
    }

    /**
     * Checks whether the user is a member of the group, for the local enterprise.
     * 
     * @param context The context object for this method invocation.
     * @param userID The user identifier.
     * @return boolean True if the user is a member of the group.
     * @throws UserRegistryException Something unexpected has happened with the operation.
     */    
    public boolean isUserMember(Object context, String userID) throws UserRegistryException {  
        return isUserMember(context, userID, this.URImpl.getEnterpriseID());
    }

    /**
     * Checks whether the user is a member of the group. The group belongs to the local enterprise,
     * so any other enterprise gives false.
     * 
     * @param context The context object for this method invocation.
     * @param userID The user identifier.
     * @param enterpriseID The enterprise to check for membership.                      
     * @return boolean True if the user is a member of the group.
     * @throws UserRegistryException Something unexpected has happened with the operation.
     */    
    public boolean isUserMember(Object context, String userID, String enterpriseID) throws UserRegistryException {
        if (!enterpriseID.equals(this.URImpl.getEnterpriseID())) {
            return false;
        }
        // members are stored as the application role groups store them
        String userDN = "cn="+userID.toUpperCase()+","+this.URImpl.getProperty("ldap.user.suffix");
        Attribute member = getMembers(context);
        return member != null && member.contains(userDN);
    }

    /**
     * Returns the users of the group.
     * 
     * @param context The context object for this method invocation.
     * @return A collection of User.  
     * @throws UserRegistryException Something unexpected has happened with the operation..
     */    
    public Collection getUsers(Object context) throws UserRegistryException {
        return getUsers(context, this.URImpl.getEnterpriseID());
    }

    /**
     * Returns the users of the group for the local enterprise, and none for any other.
     * 
     * @param context The context object for this method invocation.
     * @param enterpriseID The enterprise to be queried.
     * @return A collection of User.  
     * @throws UserRegistryException Something unexpected has happened with the operation..
     */
    public Collection getUsers(Object context, String enterpriseID) throws UserRegistryException {
        Attribute member = getMembers(context);
        if (!enterpriseID.equals(this.URImpl.getEnterpriseID()) || member == null) {
            return LDAPGlobalRole.emptyList;
        }
        List users = new ArrayList();
        try {
            NamingEnumeration members = member.getAll();
            while (members.hasMore()) {
                String memberName = (String)members.next();
                // the empty placeholder and other names than cn=<user>,... are skipped
                if (!memberName.startsWith("cn=") || memberName.indexOf(",") < 0) continue;
                try {
                    users.add(this.URImpl.getUser(context, memberName.substring(3, memberName.indexOf(","))));
                } catch (UserNotFoundUserRegistryException e) { /* member without user entry */ }
            }
        } catch (NamingException e) {
            throw new UserRegistryException("Cannot get users of group '"+this.groupName+"'", e);
        }
        return users;
    }

    /**
     * Returns information about the requested user within this group.
     * 
     * @param context The context information for this method invocation.
     * @param userID User ID.
     * @param enterpriseID The enterprise ID in which the user is a member. 
     * @return GlobalRoleUserInfo A GlobalRoleUserInfo object for a member, or null.
     * @throws UserRegistryException Something unexpected has happened with the operation.
     */
    public GlobalRoleUserInfo getUserInfo(Object context, String userID, String enterpriseID) throws UserRegistryException {
        if (!isUserMember(context, userID, enterpriseID)) {
            return null;
        }
        return new GlobalRoleUserInfo();
    }

    /**
     * Reads the member attribute of the group, named by the group name under ldap.role.suffix.
     */
    private Attribute getMembers(Object context) throws UserRegistryException {
        String groupDN = this.URImpl.getProperty("ldap.role.seek.attribute")+"="+this.groupName+","+
                         this.URImpl.getProperty("ldap.role.suffix");
        try {
            return ((DirContext)context).getAttributes(groupDN, new String[] {"member"}).get("member");
        } catch (NamingException e) {
            throw new UserRegistryException("Cannot get group '"+groupDN+"'", e);
        }
    }

}
