/*
 * Builds a groupOfNames directory entry named cn=<name>,<suffix>; for example, name admins with
 * suffix o=x gives cn=admins,o=x.
 */
package cl.solnoria.core.ldap;

public class LDAPGroup extends LDAPObject {
    
    public static final String EMPTY = "";
    
    public LDAPGroup(String name, String suffix) {
        dn = new StringBuffer("cn=").append(name).append(",").
               append(suffix).toString();
        objectClass.add("top");
        objectClass.add("groupOfNames");
        attributes.put(objectClass);
        attributes.put("cn", name);
        attributes.put("member", EMPTY);
    }
}
