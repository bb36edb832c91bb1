package cl.solnoria.core.registry;

import cl.solnoria.core.ldap.LDAPObject;
import cl.solnoria.core.registry.exception.UserRegistryException;

import java.lang.reflect.Field;

/**
 * Esta clase representa un objeto generico que esta implementado como una clase
 * interna de UserRegistry. Aqui se definen los setters y algunos utilitarios para
 * las clases que la implementen.
 * 
 * @see LDAPObject
 * 
 */
public abstract class UserRegistryLDAPObject extends LDAPObject {
	/**
	 * Registry instance whose declared fields supply the LDAP names for attributes starting with
	 * "ldap" (see getLDAPName).
	 */
	protected UserRegistryImpl urImpl;
	
	/**
	 * Stored without checks. getLDAPName dereferences it, so a null here only fails when an
	 * "ldap..." attribute is set.
	 */
	protected UserRegistryLDAPObject (UserRegistryImpl urImpl) {
		this.urImpl = urImpl;
	}
	/**
	 * Define si un atributo es mandatory de acuerdo al nombre del atributo
	 * el valor asignado por el usuario 
	 *  
	 * @param attributeName nombre del atributo en ldap
	 * @param value valor asignado al atributo
	 * @exception UserRegistryException no se asignó un valor mandatorio
	 */
	protected void set (String attributeName, String value)
			throws UserRegistryException {
		// Mandatory, no length limit, no default: a null value always throws.
		this.set (attributeName, value, true);	//Es mandatorio
	}
	/**
	 * Define si un atributo es mandatory de acuerdo al nombre del atributo
	 * el valor asignado por el usuario y la mandatoriedad del valor
	 * 
	 * @param attributeName nombre del atributo en ldap
	 * @param value valor asignado al atributo
	 * @param mandatory 
	 * @exception UserRegistryException no se asignó un valor mandatorio
	 */
	protected void set (String attributeName, String value, boolean mandatory)
			throws UserRegistryException {
		// Integer.MAX_VALUE stands for no length limit, since no String length can go beyond it.
		this.set (attributeName, value, Integer.MAX_VALUE, mandatory);
	}
	/**
	 * Define si un atributo es mandatory de acuerdo al nombre del atributo
	 * el valor asignado por el usuario y longitud de los valores aceptados
	 * 
	 * @param attributeName nombre del atributo en ldap
	 * @param value valor asignado al atributo
	 * @param maxLength longitud máxima de los valores aceptados
	 * @exception UserRegistryException no se asignó un valor mandatorio
	 */
	protected void set (String attributeName, String value, int maxLength)
			throws UserRegistryException {
		this.set (attributeName, value, maxLength, true);	//Es mandatorio
	}
	/**
	 * Define si un atributo es mandatory de acuerdo al nombre del atributo
	 * el valor asignado por el usuario, longitud de los valores aceptados
	 * y la mandatoriedad
 	 *
	 * @param attributeName nombre del atributo en ldap
	 * @param value valor asignado al atributo
	 * @param maxLength longitud máxima de los valores aceptados
	 * @param mandatory
	 * @exception UserRegistryException no se asignó un valor mandatorio
	 */
	protected void set (String attributeName, String value, int maxLength, boolean mandatory)
			throws UserRegistryException {
		// No default. A null value throws when mandatory and is skipped when not.
		this.set (attributeName, value, maxLength, mandatory, null);
	}
	/**
	 * Define si un atributo es mandatory de acuerdo al nombre del atributo
	 * el valor asignado por el usuario y valor por defecto
	 * 
	 * @param attributeName nombre del atributo en ldap
	 * @param value valor asignado al atributo
	 * @param defaultValue valor por defecto del atributo
	 * @exception UserRegistryException no se asignó un valor mandatorio
	 */
	protected void set (String attributeName, String value, String defaultValue)
			throws UserRegistryException {
		// Always mandatory, but with a non-null default a null value is replaced by the default
		// instead of throwing.
		this.set (attributeName, value, Integer.MAX_VALUE, true, defaultValue);	//Es mandatorio
	}
	/**
	 * Define si un atributo es mandatory de acuerdo al nombre del atributo
	 * el valor asignado por el usuario, longitud de los valores aceptados
	 * y el valor por defecto del atributo
	 * 
	 * @param attributeName nombre del atributo en ldap
	 * @param value valor asignado al atributo
	 * @param maxLength longitud máxima de los valores aceptados
	 * @param defaultValue valor por defecto del atributo
	 * @exception UserRegistryException no se asignó un valor mandatorio
	 */
	protected void set (String attributeName, String value, int maxLength, String defaultValue)
			throws UserRegistryException {
		this.set (attributeName, value, maxLength, true, defaultValue);	//Es mandatorio
	}
	/**
	 * Define si un atributo es mandatory de acuerdo al nombre del atributo
	 * el valor asignado por el usuario, longitud de los valores aceptados
	 * el valor por defecto del atributo y la mandatoriedad
	 * 
	 * @param attributeName nombre del atributo en ldap
	 * @param value valor asignado al atributo
	 * @param maxLength longitud máxima de los valores aceptados
     * @param mandatory
	 * @param defaultValue valor por defecto del atributo
	 * @exception UserRegistryException no se asignó un valor mandatorio
	 */
	protected void set (String attributeName, String value, int maxLength, boolean mandatory, String defaultValue)
			throws UserRegistryException {
		// The default is checked before value, so a too-long default throws even when a valid
		// value is supplied. Example: maxLength 3 with default "abcd" fails whatever the value is.
		if (defaultValue != null && defaultValue.length() > maxLength) {
			throw new UserRegistryException (
				new StringBuffer ("Attribute '")
				.append (attributeName).append ("' default value ")
				.append ("exceeded maximum length '")
				.append (maxLength).append ("'").toString ());			
		}
		// Rules for null: optional means nothing is written, and any earlier entry for the name
		// stays. Mandatory uses the default, or throws if there is none.
		if (value == null) {
			// This early return also skips name translation, so getLDAPName is not consulted for
			// absent optional values.
			if (! mandatory)
				return;
			// Here mandatory is always true, because the non-mandatory case returned above. Only a
			// missing default matters.
			if (defaultValue == null && mandatory)
				throw new UserRegistryException ("Attribute '" + attributeName + "' is mandatory");
			// A default that passed the length check above is stored like a caller-supplied value.
			value = defaultValue;
		}
		else if (value.length () > maxLength) {
			// The limit is inclusive. Example: with maxLength 10, a 10-character value is accepted
			// and an 11-character value throws.
			throw new UserRegistryException (
				new StringBuffer ("Attribute '")
				.append (attributeName).append ("' ")
				.append ("exceeded maximum length '")
				.append (maxLength).append ("'").toString ());
		}
		// Names starting with "ldap" are indirect: the stored key is the value of the same-named
		// field on urImpl. Any other name is used as the key directly.
		String name = attributeName.startsWith ("ldap") ? this.getLDAPName (attributeName) : attributeName;
		// put replaces any earlier value under the same key, so the last set for a name wins.
		this.attributes.put (name, value);
	}
	/**
	 * Retorna el nombre ldap del atributo
	 * 
	 * @param attributeName nombre del atributo
	 * @return String nombre ldap del atributo
 	 */
	protected String getLDAPName (String attributeName) 
			throws UserRegistryException {
		// getDeclaredField only looks at the runtime class itself. Fields inherited from a
		// superclass of urImpl's class are not found.
		Class clazz = this.urImpl.getClass ();	//Debe ser una subclase de UserRegistry
		try {
			// The attribute name must match a field name exactly, including case.
			Field f = clazz.getDeclaredField (attributeName);
			// The field value is cast to String. A non-String field causes a ClassCastException,
			// which the catch below turns into the same "not found" error.
			return (String) f.get (this.urImpl);
		}
		catch (Exception e) {
			// Every failure is reported as a missing attribute and the cause is dropped. This
			// covers an absent field, a field that cannot be accessed and a wrong type.
			throw new UserRegistryException ("No attribute '" + attributeName + "' found");
		}
	}

}
