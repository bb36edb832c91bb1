/*
 * Carries the link between a user, an enterprise and a global role, together with named extra
 * attributes, as the serializable value that UserRegistry.getGlobalRoleUserInfo returns. The three
 * ids are plain fields, and attributes are kept in a TreeMap, so getAttributeNames and toString
 * list names in sorted order.
 */
package cl.solnoria.core.registry;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class GlobalRoleUserInfo implements Serializable {
    
    private static final long serialVersionUID = -6657313980533067064L;
    private String userID;
    private String enterpriseID;
    private String roleID;
    /**
     * A TreeMap with natural ordering rejects null keys, so setAttribute or getAttribute with a
     * null name throws NullPointerException.
     */
    private Map attributes = new TreeMap();

    public GlobalRoleUserInfo() {
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }

    public void setEnterpriseID(String enterpriseID) {
        this.enterpriseID = enterpriseID;
    }

    public String getEnterpriseID() {
        return enterpriseID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public Set getAttributeNames() {
        // Returns the map's live key view, not a copy; removing a name through it removes that
        // attribute.
        return attributes.keySet();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("userID=").append(userID).append("\n");
        sb.append("enterpriseID=").append(enterpriseID).append("\n");
        sb.append("roleID=").append(roleID).append("\n");
        sb.append("attributes=").append(attributes);
        return sb.toString();
    }
}
