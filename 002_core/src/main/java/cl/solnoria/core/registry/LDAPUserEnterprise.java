/*
 * Represents a user's membership in an enterprise as an entry nested under that enterprise, named
 * uid=<user>,cn=<enterprise>,<enterprise suffix>, with ara_dnUsuarioWeb pointing back to the
 * user's own cn-based entry. It also keeps one multi-valued attribute, named by the registry,
 * whose values are role DNs. addAppRole and removeAppRole edit that attribute in place, and
 * getAppRoleDN decides from a registry flag where each role DN points.
 */
package cl.solnoria.core.registry;

import cl.solnoria.core.registry.exception.UserRegistryException;

import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;

public class LDAPUserEnterprise extends UserRegistryLDAPObject {

    private static final int USER_ENT_ID = 11;

    public LDAPUserEnterprise(UserRegistryImpl urImpl, String userID, String enterpriseID)
                        throws UserRegistryException {
        super(urImpl);
        dn = new StringBuffer("uid=").append(userID).append(",").
                        append("cn=").append(enterpriseID).append(",").
                        append(getLDAPName("ldapEnterpriseSuffix")).toString();
        String userDN = new StringBuffer("cn=").append(userID).append(",").
                        append(getLDAPName("ldapUserSuffix")).toString();
        objectClass.add("top");
        objectClass.add(getLDAPName("ldapUserEnterpriseCustomClass"));
        setObjectClass();
        set("uid", userID, USER_ENT_ID);
        set("ara_rutusuario", userID, USER_ENT_ID);
        set("ara_dnUsuarioWeb", userDN);
        set("ara_calidad", "");
    }

    /**
     * Accepts only an attribute whose ID equals the registry's app-role attribute name; a null or
     * any other attribute is ignored silently, so existing roles are never replaced by an
     * unrelated attribute.
     */
    public void setAppRoles(Attribute appRoles) {
        if (appRoles == null) {
            return;
        }
        if (!appRoles.getID().equals(urImpl.ldapUserEnterpriseAttributeAppRole)) {
            return;
        }
        attributes.put(appRoles);
    }

    public Attribute getAppRoles() {
        return attributes.get(urImpl.ldapUserEnterpriseAttributeAppRole);
    }

    public boolean addAppRole(String appID, String roleID) {
        Attribute appRoles = attributes.get(urImpl.ldapUserEnterpriseAttributeAppRole);
        // Creates and stores the attribute on first use, so the first role added lands in a fresh
        // attribute already held by this entry.
        if (appRoles == null) {
            appRoles = new BasicAttribute(urImpl.ldapUserEnterpriseAttributeAppRole);
            attributes.put(appRoles);
        }
        String appRoleDN = getAppRoleDN(appID, roleID);
        // Returns false for a role DN that is already present, so each role appears once and the
        // caller can tell that nothing changed.
        if (appRoles.contains(appRoleDN)) {
            return false;
        }
        return appRoles.add(appRoleDN);
    }

    public boolean removeAppRole(String appID, String roleID) {
        Attribute appRoles = attributes.get(urImpl.ldapUserEnterpriseAttributeAppRole);
        // With no role attribute yet there is nothing to remove, so this reports false.
        if (appRoles == null) {
            return false;
        }
        String appRoleDN = getAppRoleDN(appID, roleID);
        return appRoles.remove(appRoleDN);
    }

    private String getAppRoleDN(String appID, String roleID) {
        String ldapRoleSuffix;
        // With groups on, app 7 and role r give cn=r,ou=grupos,ou=7,<application suffix>; with
        // groups off they give cn=r,<role suffix>, and the app id is not used.
        if (urImpl.ldapUserEnterpriseAppRoleUseGroups) {
            ldapRoleSuffix = new StringBuffer("ou=grupos,ou=").
                    append(appID).append(",").
                    append(urImpl.ldapApplicationSuffix).toString();
        } else {
            ldapRoleSuffix = urImpl.ldapRoleSuffix;
        }
        return new StringBuffer("cn=").append(roleID).append(",").
                append(ldapRoleSuffix).toString();
    }
}
