/*
 * A subclass builds its entry in its constructor: it sets dn, adds class names to objectClass and
 * puts values into attributes. Callers then read getDN for the name to bind under and
 * getAttributes for the content. The attribute set is the one piece of shared state. Each
 * getAttributes form that succeeds returns that same object, not a copy, so changes made through
 * it change the entry. Subclasses turn booleans and ints into attribute strings with b2s and i2s.
 */
package cl.solnoria.core.ldap;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

/**
 * An LDAP entry to be stored with DirContext.bind(getDN(), object). JNDI's LDAP provider writes
 * the attributes of a bound DirContext (those it returns for the empty name), so this is one that
 * holds nothing but its own attributes; every other operation is unsupported.
 */
public abstract class LDAPObject implements DirContext {

    /**
     * Distinguished name, which subclasses set in their constructor; until then getDN returns
     * null.
     */
    protected String dn;

    /**
     * Collects the class names. The attribute set holds it only once it is put there, by
     * setObjectClass or by the subclass directly, as LDAPOU does.
     */
    protected Attribute objectClass = new BasicAttribute("objectClass");

    /** Attribute names are case insensitive, as in LDAP. */
    protected Attributes attributes = new BasicAttributes(true);

    /**
     * The name the entry is meant to be bound under; it is exactly the string the subclass built,
     * with no checking.
     */
    public String getDN() {
        return dn;
    }

    /**
     * Returns the live set itself, so a caller that adds or removes attributes here alters what a
     * later bind would write.
     */
    public Attributes getAttributes() {
        return attributes;
    }

    /**
     * Writes the class names added so far to the attributes.
     */
    protected void setObjectClass() {
        // BasicAttributes.put replaces any attribute with the same id, so calling this again after
        // more classes are added leaves a single objectClass attribute rather than two.
        attributes.put(objectClass);
    }

    /** "1" for true and "0" for false, the form the registry reads back. */
    protected static String b2s(boolean b) {
        // For example, true becomes "1".
        return b ? "1" : "0";
    }

    protected static String i2s(int i) {
        // Plain decimal text, e.g. 42 becomes "42" and -7 becomes "-7"; no padding or grouping.
        return String.valueOf(i);
    }

    /**
     * The entry's own attributes for the empty name; no other name is held.
     */
    public Attributes getAttributes(String name) throws NamingException {
        // A non-empty name such as "cn=x" ends in NameNotFoundException, and a null name throws
        // NullPointerException from length(); only "" reaches the attributes.
        if (name.length() > 0) {
            throw new NameNotFoundException(name);
        }
        return attributes;
    }

    public Attributes getAttributes(Name name) throws NamingException {
        // Goes through the string form, so any Name whose toString is empty returns the entry's
        // attributes and any other Name fails as in the String form.
        return getAttributes(name.toString());
    }

    /**
     * Nothing to release, so this is a no-op and never throws; callers can close the object like
     * any other context.
     */
    public void close() throws NamingException {
    }

    private static NamingException unsupported() {
        // Returns the exception instead of throwing it, so each method below can be written as
        // "throw unsupported()". The compiler then accepts a body with no return statement even
        // where the method declares a result.
        return new OperationNotSupportedException("LDAPObject holds only its attributes");
    }

    /**
     * From here to the end, each method throws OperationNotSupportedException whatever its
     * arguments. This includes getAttributes with attribute ids, the lookup, bind and search
     * families, and the environment methods. Of the DirContext methods, only the two name-only
     * getAttributes forms above and close can return normally.
     */
    public Attributes getAttributes(Name name, String[] attrIds) throws NamingException { throw unsupported(); }
    public Attributes getAttributes(String name, String[] attrIds) throws NamingException { throw unsupported(); }
    public void modifyAttributes(Name name, int modOp, Attributes attrs) throws NamingException { throw unsupported(); }
    public void modifyAttributes(String name, int modOp, Attributes attrs) throws NamingException { throw unsupported(); }
    public void modifyAttributes(Name name, ModificationItem[] mods) throws NamingException { throw unsupported(); }
    public void modifyAttributes(String name, ModificationItem[] mods) throws NamingException { throw unsupported(); }
    public void bind(Name name, Object obj, Attributes attrs) throws NamingException { throw unsupported(); }
    public void bind(String name, Object obj, Attributes attrs) throws NamingException { throw unsupported(); }
    public void rebind(Name name, Object obj, Attributes attrs) throws NamingException { throw unsupported(); }
    public void rebind(String name, Object obj, Attributes attrs) throws NamingException { throw unsupported(); }
    public DirContext createSubcontext(Name name, Attributes attrs) throws NamingException { throw unsupported(); }
    public DirContext createSubcontext(String name, Attributes attrs) throws NamingException { throw unsupported(); }
    public DirContext getSchema(Name name) throws NamingException { throw unsupported(); }
    public DirContext getSchema(String name) throws NamingException { throw unsupported(); }
    public DirContext getSchemaClassDefinition(Name name) throws NamingException { throw unsupported(); }
    public DirContext getSchemaClassDefinition(String name) throws NamingException { throw unsupported(); }
    public NamingEnumeration search(Name name, Attributes matchingAttributes, String[] attributesToReturn) throws NamingException { throw unsupported(); }
    public NamingEnumeration search(String name, Attributes matchingAttributes, String[] attributesToReturn) throws NamingException { throw unsupported(); }
    public NamingEnumeration search(Name name, Attributes matchingAttributes) throws NamingException { throw unsupported(); }
    public NamingEnumeration search(String name, Attributes matchingAttributes) throws NamingException { throw unsupported(); }
    public NamingEnumeration search(Name name, String filter, SearchControls cons) throws NamingException { throw unsupported(); }
    public NamingEnumeration search(String name, String filter, SearchControls cons) throws NamingException { throw unsupported(); }
    public NamingEnumeration search(Name name, String filterExpr, Object[] filterArgs, SearchControls cons) throws NamingException { throw unsupported(); }
    public NamingEnumeration search(String name, String filterExpr, Object[] filterArgs, SearchControls cons) throws NamingException { throw unsupported(); }
    public Object lookup(Name name) throws NamingException { throw unsupported(); }
    public Object lookup(String name) throws NamingException { throw unsupported(); }
    public void bind(Name name, Object obj) throws NamingException { throw unsupported(); }
    public void bind(String name, Object obj) throws NamingException { throw unsupported(); }
    public void rebind(Name name, Object obj) throws NamingException { throw unsupported(); }
    public void rebind(String name, Object obj) throws NamingException { throw unsupported(); }
    public void unbind(Name name) throws NamingException { throw unsupported(); }
    public void unbind(String name) throws NamingException { throw unsupported(); }
    public void rename(Name oldName, Name newName) throws NamingException { throw unsupported(); }
    public void rename(String oldName, String newName) throws NamingException { throw unsupported(); }
    public NamingEnumeration list(Name name) throws NamingException { throw unsupported(); }
    public NamingEnumeration list(String name) throws NamingException { throw unsupported(); }
    public NamingEnumeration listBindings(Name name) throws NamingException { throw unsupported(); }
    public NamingEnumeration listBindings(String name) throws NamingException { throw unsupported(); }
    public void destroySubcontext(Name name) throws NamingException { throw unsupported(); }
    public void destroySubcontext(String name) throws NamingException { throw unsupported(); }
    public Context createSubcontext(Name name) throws NamingException { throw unsupported(); }
    public Context createSubcontext(String name) throws NamingException { throw unsupported(); }
    public Object lookupLink(Name name) throws NamingException { throw unsupported(); }
    public Object lookupLink(String name) throws NamingException { throw unsupported(); }
    public NameParser getNameParser(Name name) throws NamingException { throw unsupported(); }
    public NameParser getNameParser(String name) throws NamingException { throw unsupported(); }
    public Name composeName(Name name, Name prefix) throws NamingException { throw unsupported(); }
    public String composeName(String name, String prefix) throws NamingException { throw unsupported(); }
    public Object addToEnvironment(String propName, Object propVal) throws NamingException { throw unsupported(); }
    public Object removeFromEnvironment(String propName) throws NamingException { throw unsupported(); }
    public Hashtable getEnvironment() throws NamingException { throw unsupported(); }
    public String getNameInNamespace() throws NamingException { throw unsupported(); }
}
