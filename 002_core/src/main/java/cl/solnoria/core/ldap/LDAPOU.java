/*
 * Builds an organizational-unit entry named "ou=<name>,<suffix>" whose attributes are object
 * classes top and organizationalUnit plus an ou value equal to the name.
 */
package cl.solnoria.core.ldap;

public class LDAPOU extends LDAPObject {
    
    public LDAPOU(String name, String suffix) {
        // Built like LDAPGroup's DN: plain concatenation, no escaping.
        dn = new StringBuffer("ou=").append(name).append(",").
               append(suffix).toString();
        objectClass.add("top");
        objectClass.add("organizationalUnit");
        attributes.put(objectClass);
        attributes.put("ou", name);
    }
}
