/*
 * Provides a user registry that keeps users, enterprises, applications and application roles in an
 * LDAP directory and keeps per-user login and password state in a JDBC table. getInstance builds
 * the single instance and runs init. init reads userRegistry.properties, stores the LDAP attribute
 * names, caches every application and its sorted roles from LDAP into in-memory maps, builds the
 * global roles named in globalRoles.properties by reflection, and finally sets up the data source.
 * Read methods take a caller context from getContext and cast it to DirContext. Write methods open
 * their own special-access context and close it themselves. Application and role checks read only
 * the cached maps, so every create, modify or remove of an application or role ends with
 * reload(false) to rebuild them.
 */
package cl.solnoria.core.registry;

import cl.solnoria.core.ldap.LDAPGroup;
import cl.solnoria.core.ldap.LDAPOU;
import cl.solnoria.core.registry.exception.ApplicationNotFoundUserRegistryException;
import cl.solnoria.core.registry.exception.EnterpriseNotFoundUserRegistryException;
import cl.solnoria.core.registry.exception.RoleNotFoundUserRegistryException;
import cl.solnoria.core.registry.exception.UserNotFoundUserRegistryException;
import cl.solnoria.core.registry.exception.UserRegistryException;
import cl.solnoria.core.registry.global.DBLegacyGlobalRole;
import cl.solnoria.core.registry.global.GlobalRole;
import cl.solnoria.core.registry.global.LDAPGlobalRole;
import cl.solnoria.core.util.BasicDataSource;
import cl.solnoria.core.util.PropertiesLoader;
import cl.solnoria.core.util.PropertiesLoaderException;
import cl.solnoria.core.util.Rut;
import cl.solnoria.core.util.Splitter;
import cl.solnoria.core.util.UserPrincipal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Rdn;
import javax.sql.DataSource;

/**
*
* User Registry implementation based on LDAP and JDBC.
*
* All config settings are in properties file [etc/userRegistry/userRegistry.properties] and
* if any change is made , reload() method must be call.
*
* The data source for jdbc can be set through initDataSource(DataSource) or loaded from [etc/userRegistry/jdbc.properties]
*
* The log is written to standard output. Settings logging.debug and logging.config are also in 
* properties file
*
*/

public class UserRegistryImpl implements UserRegistry {
	
	/** Current version */
	public final static String VERSION = "User Registry Version 2.3 29/04/2009";
	
	/** marks the real description among the description values (the rest are concepts) */
	private final static String REAL_DESCRIPTION_PREFIX = "$$";
	
	/** user registry instance */
	private static UserRegistryImpl instance = null;
	
	/** data source of the user registry table */
	private static DataSource dataSource = null;
	
	/** data source supplied through initDataSource(DataSource), kept across reloads */
	private static DataSource suppliedDataSource = null;
	
	/** file def values */
	private static final String USER_REGISTRY_PROPERTIES_FILE = "/etc/userRegistry/userRegistry.properties";
	private static final String GLOBAL_ROLES_PROPERTIES_FILE = "/etc/userRegistry/globalRoles.properties";
	private static final String JDBC_PROPERTIES_FILE = "/etc/userRegistry/jdbc.properties";
	
	/** log settings */
	private boolean config = false;
	private boolean debug = false;
	
	/**
	 * Loaded by loadProperties. getProperty and getBooleanProperty read from it, so it must be
	 * loaded before any other init step runs.
	 */
	protected Properties properties;

	// common properties
	protected String enterpriseID;
	protected String enterpriseName;
	
	// ldap
	protected String ldapProviderURL;
	private String ldapAdminCredentials;    // encoded username + password
	private String ldapSpecialAccessCredentials;    // idem
	protected String ldapApplicationSuffix;
	protected String ldapApplicationCustomClass;
	protected String ldapApplicationSeekAttribute;
	protected String ldapApplicationSearchAttribute;
	protected String ldapRoleSuffix;	
	protected String ldapRoleSeekAttribute;
	protected String ldapUserSuffix;
	protected String ldapUserClass;
	protected String ldapUserCustomClass;
	protected String ldapUserSeekAttribute;
	protected String ldapUserSearchAttribute;
	protected String ldapUserAttributeID;	
	protected String ldapUserAttributeUserName;	
	protected String ldapUserAttributeName;	
	protected String ldapUserAttributeFirstName;
	protected String ldapUserAttributeLastName;
	protected String ldapUserAttributeSex;
	protected String ldapUserAttributePhone;
	protected String ldapUserAttributeEmail;
	protected String ldapUserAttributeSituation;
	protected String ldapUserAttributeQuestion;
	protected String ldapUserAttributeAnswer;
	protected String ldapUserAttributeServices;	
	protected String ldapUserAttributeDeleted;
	protected String ldapUserAttributeBlocked;
	protected String ldapEnterpriseSuffix;	
	protected String ldapEnterpriseCustomClass;	
	protected String ldapEnterpriseSeekAttribute;
	protected String ldapEnterpriseSearchAttribute;
	protected String ldapEnterpriseAttributeID;	
	protected String ldapEnterpriseAttributeName;	
	protected String ldapUserEnterpriseCustomClass;	
	protected String ldapUserEnterpriseSeekAttribute;
	protected String ldapUserEnterpriseSearchAttribute;
	protected String ldapUserEnterpriseAttributeAppRole;	
	/**
	 * When true, getEnterprises compares link values against the application's group DN instead of
	 * the DN built from the ldap.role settings.
	 */
	protected boolean ldapUserEnterpriseAppRoleUseGroups;
	
	// table names
	private String userTableName;	
	/**
	 * Name of the table that getUserInfo, storeUserInfo and getCurrentTimestamp query for per-user
	 * login and password counters.
	 */
	private String uregistryTableName;
	
	/**
	 * Cache of Application objects keyed by ID. Being a TreeMap, it hands out applications in ID
	 * order both in getApplications and in the config log.
	 */
	private Map applications = new TreeMap();
	/**
	 * Maps each application ID to an AppRole array sorted by loadAppRoles. initApplications puts
	 * both maps' entries together, so code that passed checkAppID can index the array without a
	 * null check.
	 */
	private Map appRoles = new TreeMap();
	/**
	 * Maps each role name to the GlobalRole built by initGlobalRoles. Iterating the keys gives the
	 * names in sorted order, which getUserGlobalRoles relies on for its result order.
	 */
	private Map globalRoles = new TreeMap();
	
	/**
	 * initialize the datasource to use (J2EE environment)
	 * **/
	public static void initDataSource(DataSource ds) {
		// Setting both fields lets the supplied source survive a full reload, which resets
		// dataSource from suppliedDataSource, and lets initDataSource() skip jdbc.properties.
		// Every JDBC call reads dataSource afresh, so a call made after getInstance takes effect
		// on the next database access.
		dataSource = suppliedDataSource = ds;
	}
	
	/** Singleton */
	public static synchronized UserRegistry getInstance() throws UserRegistryException {
		// The singleton is built and initialised under the class lock. If init throws, instance
		// is cleared so that the next call starts again.
		if (instance == null) {
			// The constructor does nothing. All configuration happens in init, which calls its
			// steps through the static instance, so instance has to be assigned before init runs.
			instance = new UserRegistryImpl();
			instance.log("Starting "+VERSION+" ...");
			instance.log("");
			instance.log("Features:");
			instance.log("");
			instance.log("    Based on LDAP & Global Roles [ldap, db_legacy]");
			instance.log("    Application & application role concept levels");
			instance.log("");
			try {
				instance.init();
			} catch (UserRegistryException e) {
				instance = null;
				throw e;
			}
			instance.log("Started.");
			instance.log("");
		}
		return instance;
	}
	
	/** hidden */
	private UserRegistryImpl() throws UserRegistryException {
	}
	
	/** @return current version */
	public String version() throws UserRegistryException {
		return VERSION;
	}
	
	public String getEnterpriseID() {
		return enterpriseID;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}

	/**
	 * Returns a DirContext bound as the given user. When the bind fails, authenticate throws with
	 * either a wrong-password or a not-registered message. The caller owns the returned context
	 * and should release it with closeContext.
	 */
	public Object getContext(String userID, String password) throws UserRegistryException {
		if (userID == null || password == null) throw new UserRegistryException("Invalid user credentials");
		
		return authenticate(userID, password);
	}
	
	/** 
	 * Low-level function to make an LDAP context authenticated with the admin credentials
	 *  @return DirContext 
	 */
	public Object getContext() throws UserRegistryException {
		// Decodes ldap.admin.credentials on every call. initApplications uses the resulting
		// context for its reads and closes it afterwards.
		UserPrincipal userPrincipal = UserPrincipal.decodeUserCredentials(ldapAdminCredentials);

		String userID = userPrincipal.getName();
		String password = userPrincipal.getPassword();
		
		return getContext(userID, password);
	}

	/**
	 * Returns a new list over the cached values. The context is ignored because the data comes
	 * from the cache filled at init or at the last reload.
	 */
	public Collection getApplications(Object context) throws UserRegistryException {		
	    return new ArrayList(applications.values());
	}

	public Application getApplication(Object context, String appID) throws UserRegistryException {
		checkAppID(appID);
	    return (Application)applications.get(appID);
	}

	public AppRole getAppRole(Object context, String appID, String roleID) throws UserRegistryException {
		checkAppID(appID);
		// Linear search over the cached sorted array. The array is present because checkAppID has
		// already proved the application is cached. An unknown role throws instead of returning
		// null.
		AppRole[] appRoles = (AppRole[])this.appRoles.get(appID);
		for (int i=0; i<appRoles.length; ++i) {
			AppRole appRole = appRoles[i];
			if (appRole.getID().equals(roleID)) {
				return appRole;
			}
		}
		throw new RoleNotFoundUserRegistryException("'"+appID+"->"+roleID+"'");
	}

	public User getUser(Object context, String userID) throws UserRegistryException {
		debug("getUser userID="+userID);
		
		DirContext ctx = (DirContext)context;
		
		// Searches for the user by the seek attribute and uses only the first hit. The ID is
		// escaped for the filter, so an ID such as 'a*' searches for a literal asterisk instead of
		// acting as a wildcard.
		String filter = "(&" +
		                     "(objectClass="+ldapUserCustomClass+")"+
		                     "("+ldapUserSeekAttribute+"="+escapeFilterValue(userID)+")" +
		                ")";
		
		debug("   LDAP base = ["+ldapUserSuffix+"] "+
			  "filter = ["+filter+"]" );
		
		NamingEnumeration namingEnum = null;
		try {
			namingEnum = ctx.search(ldapUserSuffix, filter, null);
			
			if (namingEnum.hasMore()) {
				SearchResult result = (SearchResult)namingEnum.next();
				Attributes attributes = result.getAttributes();
				User user = new User();
				// The ID is set from the argument rather than read from the entry, so it keeps the
				// caller's spelling. The other fields are trimmed first values, or null when the
				// attribute is absent.
				user.setID(userID);
				user.setName(getStringAttribute(attributes, ldapUserAttributeName));
				user.setFirstName(getStringAttribute(attributes, ldapUserAttributeFirstName));
				user.setLastName(getStringAttribute(attributes, ldapUserAttributeLastName));
				user.setSex(getStringAttribute(attributes, ldapUserAttributeSex));
				user.setPhone(getStringAttribute(attributes, ldapUserAttributePhone));
				user.setEmail(getStringAttribute(attributes, ldapUserAttributeEmail));
				user.setSituation(getStringAttribute(attributes, ldapUserAttributeSituation));
				user.setQuestion(getStringAttribute(attributes, ldapUserAttributeQuestion));
				user.setAnswer(getStringAttribute(attributes, ldapUserAttributeAnswer));
				user.setServices(getStringAttribute(attributes, ldapUserAttributeServices));
				// The flags are true only when the trimmed value is exactly '1'. A missing
				// attribute or any other text gives false.
				user.setDeleted(getBooleanAttribute(attributes, ldapUserAttributeDeleted));
				user.setBlocked(getBooleanAttribute(attributes, ldapUserAttributeBlocked));
				
				return user;
			}
	    } catch (NamingException e) {
	    	e.printStackTrace();
	    	throw new UserRegistryException("Cannot get user '"+userID+"'", e);
	    } finally {
	    	if (namingEnum != null) {
	    		try { namingEnum.close(); } catch (NamingException ne) {}
	    	}
	    }
	    
	    // Reached only when the search returns no entry. checkUserID relies on this exception type
	    // to tell an absent user from a directory failure.
	    throw new UserNotFoundUserRegistryException("'"+userID+"'");
	}

	public Enterprise getEnterprise(Object context, String enterpriseID) throws UserRegistryException {
		debug("getEnterprise enterpriseID="+enterpriseID);
		
		DirContext ctx = (DirContext)context;
		
		String filter = "(&" +
		                     "(objectClass="+ldapEnterpriseCustomClass+")"+ 
		                     "("+ldapEnterpriseSeekAttribute+"="+escapeFilterValue(enterpriseID)+")" +
		                ")";
		
		debug("  LDAP base = ["+ldapEnterpriseSuffix+"] "+
			  "filter = ["+filter+"]" );
		
		NamingEnumeration namingEnum = null;
		try {
			namingEnum = ctx.search(ldapEnterpriseSuffix, filter, null);
			
			if (namingEnum.hasMore()) {
				SearchResult result = (SearchResult)namingEnum.next();
				Attributes attributes = result.getAttributes();
				Enterprise enterprise = new Enterprise();
				enterprise.setID(getStringAttribute(attributes, ldapEnterpriseAttributeID));
				enterprise.setName(getStringAttribute(attributes, ldapEnterpriseAttributeName));
				// These fields use fixed attribute names and the one-argument helper, so a missing
				// attribute becomes an empty string. ID and name above become null instead.
				enterprise.setActividadEconomica(getStringAttribute(attributes.get("ara_actecoemp")));
				enterprise.setCiudad(getStringAttribute(attributes.get("ara_ciuemp")));
				enterprise.setCodigoActividadEconomica(getStringAttribute(attributes.get("ara_codactecoemp")));
				enterprise.setComentario(getStringAttribute(attributes.get("ara_comemp")));
				enterprise.setDireccion(getStringAttribute(attributes.get("ara_diremp")));
				enterprise.setDnHolding(getStringAttribute(attributes.get("ara_dnHolding")));
				// getIntAttribute gives 0 when the attribute is missing or not an integer: '1'
				// gives 1, while 'x' gives 0.
				enterprise.setAfiliada(getIntAttribute(attributes.get("ara_esAfiliada")));
				enterprise.setFono(getStringAttribute(attributes.get("ara_fonoemp")));
				enterprise.setRutRepLegal(getStringAttribute(attributes.get("ara_rutrepleg")));
				enterprise.setNombreRepLegal(getStringAttribute(attributes.get("ara_nomrepleg")));
				enterprise.setApellidoPaternoRepLegal(getStringAttribute(attributes.get("ara_patrepleg")));
				enterprise.setApellidoMaternoRepLegal(getStringAttribute(attributes.get("ara_matrepleg")));
				enterprise.setRegion(getStringAttribute(attributes.get("ara_regemp")));
				enterprise.setRutEmpresaLider(getStringAttribute(attributes.get("ara_rutemplider")));
				enterprise.setTipo(getStringAttribute(attributes.get("ara_tipoempresa")));
				
				
				enterprise.setEmail(getStringAttribute(attributes.get("ara_emailemp")));
				enterprise.setFax(getStringAttribute(attributes.get("ara_faxemp")));
				
				return enterprise;
			}
	    } catch (NamingException e) {
	    	e.printStackTrace();
	    	throw new UserRegistryException("Cannot get enterprise '"+enterpriseID+"'", e);
	    } finally {
	    	if (namingEnum != null) {
	    		try { namingEnum.close(); } catch (NamingException ne) {}
	    	}
	    }
	    
	    throw new EnterpriseNotFoundUserRegistryException("'"+enterpriseID+"'");
	}
	
	public Collection getEnterprises(Object context, String userID, String appID, String roleID) throws UserRegistryException {
		// The default DN comes from the ldap.role settings. For example, seek attribute 'cn', role
		// 'R' and role suffix 'ou=roles' give 'cn=R,ou=roles'.
		String ldapRoleID = ldapRoleSeekAttribute+"="+roleID+","+ldapRoleSuffix;
		// with ldap.user-enterprise.appRole.useGroups the links hold the application's group DN
		if (ldapUserEnterpriseAppRoleUseGroups) {
			ldapRoleID = "cn="+roleID+",ou=grupos,ou="+appID+","+ldapApplicationSuffix;
		}
		debug("getEnterprises userID="+userID+" "+
			  "ldapRoleID=["+ldapRoleID+"]");		
		// Throws before any LDAP work when the application or the role is not in the cache.
		checkAppRoleID(context, appID, roleID);
		
		DirContext ctx = (DirContext)context;
		List enterprises = new ArrayList();
		NamingEnumeration results = null;
		NamingEnumeration dnAppRoles = null;
		try {
			String filter = "(&" +
			                     "(objectClass="+ldapUserEnterpriseCustomClass+")" +
			                     "("+ldapUserEnterpriseSearchAttribute+"="+escapeFilterValue(userID)+")" +
			                ")";
			
			debug("   LDAP base = ["+ldapEnterpriseSuffix+"] "+
				  "filter = ["+filter+"]" );
				  
			SearchControls sc = new SearchControls();
			sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
			
			// A subtree search under the enterprise suffix finds every link entry of this user, at
			// whatever depth it sits below the enterprises.
			results = ctx.search(ldapEnterpriseSuffix, filter, sc);
			
			SearchResult result;
			String dnUserEnterprise;
			String enterpriseID;
			Enterprise enterprise;
			Attributes attributes;
			Attribute attribute;
			while (results.hasMore()) {
				result = (SearchResult)results.next();
				dnUserEnterprise = result.getName();
				// The enterprise ID is the second RDN of the result name, which is relative to the
				// search base, minus its first three characters. For example, 'uid=U,cn=E' yields
				// 'E'. A name with only one RDN has no second token, which throws.
				StringTokenizer st = new StringTokenizer(dnUserEnterprise, ",");
				try {
					st.nextToken();
					enterpriseID = st.nextToken().substring(3);
				} catch (NoSuchElementException e) {
					throw new UserRegistryException("Unexpected user-enterprise name '"+dnUserEnterprise+"'");
				}
				// Each link costs one more LDAP search. A link whose enterprise entry cannot be
				// found throws EnterpriseNotFoundUserRegistryException and ends the whole call.
				enterprise = getEnterprise(context, enterpriseID);
				attributes = result.getAttributes();
				attribute = attributes.get(ldapUserEnterpriseAttributeAppRole);
				// Scans the link's role values. The first match adds the enterprise once and stops
				// the inner loop.
				dnAppRoles = attribute.getAll();
				String appRol;
				while (dnAppRoles.hasMore()) {
					appRol = (String)dnAppRoles.next();
					// The comparison is an exact string match against the role DN built above,
					// without escaping.
					if (appRol.equals(ldapRoleID)) {
						debug("        ++ enterprise: "+enterprise);
						enterprises.add(enterprise);
						break;
					}
				}
				// Closed and cleared on each pass, so the finally block only closes an enumeration
				// that an exception left open.
				dnAppRoles.close(); dnAppRoles = null;
			}
		} catch (NamingException e) {
			e.printStackTrace();
			throw new UserRegistryException("Cannot get enterprises for user '"+userID+"'", e);
	    } finally {
	    	if (dnAppRoles != null) try { dnAppRoles.close(); } catch (NamingException ne) {}
	    	if (results != null) try { results.close(); } catch (NamingException ne) {}
	    }		
		
	    // Sorted by Enterprise's natural order, so the result order does not depend on directory
	    // order.
	    Collections.sort(enterprises);
	    return enterprises;
	}

	public boolean isUserInApplication(Object context, String userID, String appID) throws UserRegistryException {
		debug("isUserInApplication userID="+userID+" appID="+appID);
		checkAppID(appID);
		AppRole[] roles = (AppRole[])appRoles.get(appID);
		// Returns true as soon as one cached role lists the user. Each role costs one LDAP search,
		// so an application with N roles may need N searches.
		for (int i=0; i<roles.length; ++i) {
			String roleID = roles[i].getID();
			// A role that is cached but missing from LDAP makes isUserInRole throw
			// RoleNotFoundUserRegistryException, which ends this loop.
			if (isUserInRole(context, userID, appID, roleID)) {
				return true;
			}
		}
		return false;
	}

	public boolean isUserInApplication(Object context, String userID, String appID, String enterpriseID) throws UserRegistryException {
		debug("isUserInApplication userID="+userID+" "+
			  "appID="+appID+" "+ 
			  "enterpriseID="+enterpriseID);
		checkAppID(appID);
		AppRole[] roles = (AppRole[])appRoles.get(appID);
		// Same loop as above, but each role is checked on the user's link entry under the given
		// enterprise instead of on the role group.
		for (int i=0; i<roles.length; ++i) {
			String roleID = roles[i].getID();
			if (isUserInRole(context, userID, appID, roleID, enterpriseID)) {
				return true;
			}
		}
		return false;
	}

	public boolean isUserInRole(Object context, String userID, String appID, String roleID) throws UserRegistryException {
		debug("isUserInRole userID="+userID+" "+
			  "appID="+appID+" "+
			  "roleID="+roleID);

		DirContext ctx = (DirContext)context;
		
		// Role groups sit in 'ou=grupos' below the application's OU. appID is escaped as a DN
		// value and roleID as a filter value because they go into different syntaxes.
		String searchDN = "ou=grupos,ou="+escapeDNValue(appID)+","+ldapApplicationSuffix;
		String filter = "(&(objectClass=groupOfNames)(cn="+escapeFilterValue(roleID)+"))";
		
		debug("   LDAP searchDN = ["+searchDN+"] "+
			  "filter = ["+filter+"]" );
				
		NamingEnumeration namingEnum = null;
		try {
			namingEnum = ctx.search(searchDN, filter, null);
			
			if (!namingEnum.hasMore()) {
				throw new RoleNotFoundUserRegistryException("'"+appID+"->"+roleID+"'");
			}

			SearchResult result = (SearchResult)namingEnum.next();
			Attributes attributes = result.getAttributes();

			Attribute member = attributes.get("member");
			
			// A group without a member attribute has no users.
			if (member == null) {
				return false;
			}

			// Membership is an exact value match on 'cn=' plus the upper-cased ID plus the user
			// suffix. For example, user 'abc' with suffix 'ou=users' gives 'cn=ABC,ou=users'. This
			// is the same form that assignAppRole writes, regardless of the configured user
			// attributes.
			String userDN = "cn="+userID.toUpperCase()+","+ldapUserSuffix;
			
			return member.contains(userDN);
				
	    } catch (NamingException e) {
	    	e.printStackTrace();
	    	throw new UserRegistryException("Cannot get application role '"+appID+"->"+roleID+"'", e);
	    } finally {
	    	if (namingEnum != null) {
	    		try { namingEnum.close(); } catch (NamingException ne) {}
	    	}
	    }
	}

	public boolean isUserInRole(Object context, String userID, String appID, String roleID, String enterpriseID) 
	                                      throws UserRegistryException {
		debug("isUserInRole userID="+userID+" "+
			  "appID="+appID+" "+
			  "roleID="+roleID+" "+		
			  "enterpriseID="+enterpriseID);
		
		String filter =  "(&(objectClass="+ldapUserEnterpriseCustomClass+")" +
                         "("+ldapUserEnterpriseSearchAttribute+"="+escapeFilterValue(userID)+"))";
		
		// Without search controls the search is one level below this enterprise's entry, whose DN
		// is built with 'cn=' rather than the configured enterprise ID attribute.
		String searchDN = "cn="+escapeDNValue(enterpriseID)+","+ldapEnterpriseSuffix;

		debug("   LDAP searchDN = ["+searchDN+"] "+
			  "filter = ["+filter+"]" );

		DirContext ctx = (DirContext)context;
		
		NamingEnumeration namingEnum = null;
		try {
			namingEnum = ctx.search(searchDN, filter, null);

			// No link entry means the user holds no role in this enterprise.
			if (!namingEnum.hasMore()) return false;

			SearchResult result = (SearchResult)namingEnum.next();			
			Attributes attributes = result.getAttributes();			
			Attribute member = attributes.get(ldapUserEnterpriseAttributeAppRole);
			
			if (member == null) return false;
			
			// A link may name the role in either of two DN forms, so both are tried. For role 'R'
			// of application 'A', the second form is 'cn=R,ou=grupos,ou=A' followed by the
			// application suffix.
			String ldapRoleDN = ldapRoleSeekAttribute+"="+roleID+","+ldapRoleSuffix;
			String appRoleDN = "cn="+roleID+","+
			                   "ou=grupos,"+
			                   "ou="+appID+","+ldapApplicationSuffix;
			
			debug("ldapRoleDN: "+ldapRoleDN);
			debug("appRoleDN: "+appRoleDN);			
			
			return member.contains(ldapRoleDN) || member.contains(appRoleDN);

	    } catch (NamingException e) {
	    	e.printStackTrace();
	    	throw new UserRegistryException("Cannot get application role '"+appID+"->"+roleID+"' "+
	    			                         "for enterprise '"+enterpriseID+"'", e);
	    } finally {
	    	if (namingEnum != null) {
	    		try { namingEnum.close(); } catch (NamingException ne) {}
	    	}
	    }
	}
	
	/**
	 * Arrays.asList wraps the cached array itself, so the returned list is fixed-size and shares
	 * storage with the cache.
	 */
	public Collection getAppRoles(Object context, String appID) throws UserRegistryException {
		debug("getAppRoles appID="+appID);
		checkAppID(appID);
		AppRole[] appRoles = (AppRole[])this.appRoles.get(appID);
	    return Arrays.asList(appRoles);
	}

	public Collection getUserRoles(Object context, String userID, String appID) throws UserRegistryException {
		debug("getUserRoles userID="+userID+" "+
			  "appID="+appID);
		checkAppID(appID);
		AppRole[] appRoles = (AppRole[])this.appRoles.get(appID);
		// Returns role IDs, not AppRole objects. They come in the cached sorted order because the
		// loop walks the sorted array.
		List assignedRoles = new ArrayList(appRoles.length);
		for (int i=0; i<appRoles.length; ++i) {
			String roleID = appRoles[i].getID();
			if (isUserInRole(context, userID, appID, roleID)) {
				assignedRoles.add(roleID);
			}
		}
		
		return assignedRoles;
	}

	public Collection getUserRoles(Object context, 
	                               String userID, 
	                               String appID, 	                               
	                               String enterpriseID) throws UserRegistryException {
		debug("getUserRoles userID="+userID+" "+
			  "appID="+appID+" "+
			  "enterpriseID="+enterpriseID);
		checkAppID(appID);
		AppRole[] appRoles = (AppRole[])this.appRoles.get(appID);
		List assignedRoles = new ArrayList(appRoles.length);
		for (int i=0; i<appRoles.length; ++i) {
			String roleID = appRoles[i].getID();
			if (isUserInRole(context, userID, appID, roleID, enterpriseID)) {
				assignedRoles.add(roleID);
			}
		}
		
		return assignedRoles;
	}

	public Collection getUsers(Object context, String appID, String roleID) throws UserRegistryException {
		debug("getUsers appID="+appID+" roleID="+roleID);
		checkAppRoleID(context, appID, roleID);
		
		DirContext ctx = (DirContext)context;
		
		String searchDN = "ou=grupos,ou="+escapeDNValue(appID)+","+ldapApplicationSuffix;
		String filter = "(&(objectClass=groupOfNames)(cn="+escapeFilterValue(roleID)+"))";
		
		debug("   LDAP searchDN = ["+searchDN+"] "+
			  "filter = ["+filter+"]" );

		List members = new ArrayList();
		NamingEnumeration namingEnum = null;
		NamingEnumeration membersEnum = null;
		
		try {
			namingEnum = ctx.search(searchDN, filter, null);
			
			if (!namingEnum.hasMore()) {
				throw new RoleNotFoundUserRegistryException("'"+appID+"->"+roleID+"'");
			}

			// Only the first matching group is read. Its member values are full DNs.
			Attribute memberAttribute = ((SearchResult)namingEnum.next()).getAttributes().get("member");
			
			if (memberAttribute == null) 
				return members;

			membersEnum = memberAttribute.getAll();
			String memberName, userID;
			int index;
			while (membersEnum.hasMore()) {
				memberName = (String)membersEnum.next();
				debug("Member Name: "+memberName);
				// Members that do not start with 'cn=' are skipped. For the rest, the text up to
				// the first comma is the user ID, so 'cn=ABC,ou=users' gives 'ABC'.
				if (!memberName.startsWith("cn=")) continue;
				userID = memberName.substring(3);
				index = userID.indexOf(",");
				if (index >= 0) {
					userID = userID.substring(0, index);
				}
				
				try {
					// A value that the Rut constructor rejects with a runtime exception is
					// dropped, so the result holds only IDs that parse as Rut.
					members.add(new Rut(userID, true));
					debug("UserID: |"+userID+"|");
				} catch (RuntimeException e) {}
			}
				
			return reorderUsers(members);
			
	    } catch (NamingException e) {
	    	e.printStackTrace();
	    	throw new UserRegistryException("Cannot get users for application role '"+appID+"->"+roleID+"'", e);
	    } finally {
	    	if (membersEnum != null) {
	    		try { membersEnum.close(); } catch (NamingException ne) {}
	    	}	    	
	    	if (namingEnum != null) {
	    		try { namingEnum.close(); } catch (NamingException ne) {}
	    	}
	    }		
	}

	public Collection getUsers(Object context, String appID, String roleID, String enterpriseID) throws UserRegistryException {
		debug("getUsers appID="+appID+" "+
			  "roleID="+roleID+" "+
			  "enterpriseID="+enterpriseID);
		
		checkAppRoleID(context, appID, roleID);
		// Called only to throw EnterpriseNotFoundUserRegistryException early when the enterprise
		// does not exist.
		this.getEnterprise(context, enterpriseID);
		
		DirContext ctx = (DirContext)context;
		
		String searchDN = "cn="+escapeDNValue(enterpriseID)+","+ldapEnterpriseSuffix;
		// Lists every link entry directly under the enterprise. Filtering by role happens in the
		// loop below.
		String filter = "(objectClass="+ldapUserEnterpriseCustomClass+")";
		
		debug("   LDAP searchDN = ["+searchDN+"] "+
			  "filter = ["+filter+"]" );

		List members = new ArrayList();
		NamingEnumeration namingEnum = null;
		NamingEnumeration appRolesEnum = null;
		
		try {
			namingEnum = ctx.search(searchDN, filter, null);			
			SearchResult result;
			Attributes attributes;
			Attribute appRoles;
			String appRole;
			String appRoleID;
			String userID;
			int index;
			while (namingEnum.hasMore()) {
				result = (SearchResult)namingEnum.next();
				attributes = result.getAttributes();
				appRoles = attributes.get(ldapUserEnterpriseAttributeAppRole);
				if (appRoles == null) continue;				
				debug("UserEnterprise Name: "+result.getName());
				appRolesEnum = appRoles.getAll();
				while (appRolesEnum.hasMore()) {
					appRole = (String)appRolesEnum.next();
					debug("AppRole Name: "+appRole);
					// Each role value's first RDN value is compared with roleID. For example,
					// 'cn=R,ou=grupos,ou=A,...' gives 'R'. The application part of the DN is not
					// compared.
					if (!appRole.startsWith("cn=")) continue;
					appRoleID = appRole.substring(3);
					index = appRoleID.indexOf(",");
					if (index >= 0) {
						appRoleID = appRoleID.substring(0, index);
					}
					if (appRoleID.equals(roleID)) {
						try {
							// The user ID is read from the link entry's
							// ldap.user.search.attribute, not from its name. A missing attribute
							// raises a NullPointerException, which the catch absorbs, and that
							// link is skipped.
							userID = (String)attributes.get(ldapUserSearchAttribute).get(0);
							members.add(new Rut(userID, true));
							debug("UserID: |"+userID+"|");
						} catch (RuntimeException e) {}
						// Stops after the first matching role value, so each link entry adds its
						// user at most once.
						break;
					}
				}
				appRolesEnum.close();
				appRolesEnum = null;
			}
				
			return reorderUsers(members);
			
	    } catch (NamingException e) {
	    	e.printStackTrace();
	    	throw new UserRegistryException("Cannot get users for application role '"+appID+"->"+roleID+"'", e);
	    } finally {
	    	if (appRolesEnum != null) {
	    		try { appRolesEnum.close(); } catch (NamingException ne) {}
	    	}	    	
	    	if (namingEnum != null) {
	    		try { namingEnum.close(); } catch (NamingException ne) {}
	    	}
	    }		
	}

	public Collection getUserRolesConcepts(Object context, String userID, String appID) 
	                                           throws UserRegistryException {
		return getUserRolesConcepts(context, userID, appID, false);
	}

	public Collection getUserRolesConcepts(Object context, 
	                                       String userID, 
	                                       String appID, 
	                                       boolean allLevels) throws UserRegistryException {
		return getUserRolesConcepts(context, userID, appID, null, allLevels);
	}

	public Collection getUserRolesConcepts(Object context, 
	                                       String userID, 
	                                       String appID, 
	                                       String enterpriseID) throws UserRegistryException {
		return getUserRolesConcepts(context, userID, appID, enterpriseID, false);
	}

	public Collection getUserRolesConcepts(Object context, 
                                           String userID, 
                                           String appID, 
                                           String enterpriseID,
                                           boolean allLevels) throws UserRegistryException {
		debug("getUserRolesConcepts userID="+userID+" "+
			  "appID="+appID+" "+
			  "enterpriseID="+enterpriseID);
		
		// checkUserID runs an LDAP search, so an unknown user fails with
		// UserNotFoundUserRegistryException before any role is read.
		checkUserID(context, userID);
		checkAppID(appID);
		if (enterpriseID != null) {
			// Only the ID format is checked here, not whether the enterprise exists.
			checkEnterpriseIDRule(enterpriseID);
		}

		// if allLevels then first get all application concepts
		Collection concepts;
		// allLevels seeds the set with the application's own concepts. The TreeSet keeps
		// everything sorted and drops concepts shared between roles.
		if (allLevels) {
			Collection appConcepts = this.getApplication(context, appID).getConcepts();
			concepts = new TreeSet(appConcepts);
		} else {
			concepts = new TreeSet();
		}
		
		// add the application roles concepts
		Collection userRoles;
		if (enterpriseID != null) {
			userRoles = this.getUserRoles(context, userID, appID, enterpriseID);
		} else {
			userRoles = this.getUserRoles(context, userID, appID);
		}
		
		Iterator userRolesIterator = userRoles.iterator();
		while (userRolesIterator.hasNext()) {
			String roleID = (String)userRolesIterator.next();
			// Each assigned role is looked up again in the cache to read its concepts. That lookup
			// cannot fail, because getUserRoles only returns cached role IDs.
			Collection appRoleConcepts = this.getAppRole(context, appID, roleID).getConcepts();
			concepts.addAll(appRoleConcepts);
		}
		
		return concepts;
	}

	public Collection getGlobalRoles(Object context) throws UserRegistryException {
		// Returns the names only, sorted by the TreeSet.
		return new TreeSet(globalRoles.keySet());
	}

	public Collection getGlobalEnterprises(Object context, String userID, String roleID) 
	                                              throws UserRegistryException {
		// unimplementedOperation always throws, so null is never returned.
		unimplementedOperation();
		return null;
	}

	public boolean isUserInGlobalRole(Object context, String userID, String roleID) 
	                                              throws UserRegistryException {
		// The enterpriseID passed here is the field read from enterprise.id, so these short
		// overloads query the registry's own enterprise.
		return isUserInGlobalRole(context, userID, roleID, enterpriseID);
	}

	public boolean isUserInGlobalRole(Object context, 
	                                  String userID, 
	                                  String roleID, 
	                                  String enterpriseID) throws UserRegistryException {
		// An unknown role name throws. The enterprise appears only in that message and in the call
		// to the GlobalRole.
		GlobalRole globalRole = getGlobalRole(roleID, enterpriseID);
		return globalRole.isUserMember(context, userID, enterpriseID);
	}

	public Collection getGlobalUsers(Object context, String roleID) throws UserRegistryException {
		return getGlobalUsers(context, roleID, enterpriseID);
	}

	public Collection getGlobalUsers(Object context, String roleID, String enterpriseID) 
	                                              throws UserRegistryException {
		GlobalRole globalRole = getGlobalRole(roleID, enterpriseID);
		return globalRole.getUsers(context, enterpriseID);
	}

	public Collection getUserGlobalRoles(Object context, String userID) throws UserRegistryException {
		return getUserGlobalRoles(context, userID, enterpriseID);
	}

	public Collection getUserGlobalRoles(Object context, String userID, String enterpriseID) 
	                                              throws UserRegistryException {
		// Asks every configured global role in name order, so the result is sorted and its cost
		// grows with the number of roles.
		List userGlobalRoles = new ArrayList(globalRoles.size());
		Iterator globalRoleNames = globalRoles.keySet().iterator();
		while (globalRoleNames.hasNext()) {
			String globalRoleName = (String)globalRoleNames.next();
			GlobalRole globalRole = (GlobalRole)globalRoles.get(globalRoleName);
			if (globalRole.isUserMember(context, userID, enterpriseID)) {
				userGlobalRoles.add(globalRoleName);
			}
		}
		return userGlobalRoles;
	}

	public GlobalRoleUserInfo getGlobalRoleUserInfo(Object context, String userID, String roleID) 
	                                                           throws UserRegistryException {
		// Uses the configured enterprise. A null info from the role means the user is not a
		// member, which is reported as an error. Otherwise the three IDs are stamped onto the
		// returned object.
		GlobalRole globalRole = getGlobalRole(roleID, enterpriseID);
		GlobalRoleUserInfo userInfo = globalRole.getUserInfo(context, userID, enterpriseID);
		if (userInfo == null) {
			throw new UserRegistryException("User '"+userID+"' must be member of "+
					                         "global role '"+roleID+"' of "+
					                         "enterprise '"+enterpriseID+"'");
		}
		
		userInfo.setUserID(userID);
		userInfo.setRoleID(roleID);
		userInfo.setEnterpriseID(enterpriseID);
		
		return userInfo;
	}

	public void blockUser(Object context, String userID) throws UserRegistryException {
		setBlockedUser(context, userID, true);
	}

	public void unblockUser(Object context, String userID) throws UserRegistryException {
		setBlockedUser(context, userID, false);
	}
	
	private GlobalRole getGlobalRole(String roleID, String enterpriseID) throws UserRegistryException {
		GlobalRole globalRole = (GlobalRole)globalRoles.get(roleID);
		if (globalRole == null) {
			throw new UserRegistryException("Unknown global role '"+roleID+"' "+
			                                "to enterprise '"+enterpriseID+"'");
		}
		return globalRole;
	}
	
	private void setBlockedUser(Object context, String userID, boolean blocked) throws UserRegistryException {
		// Blocking writes only the BLOCKED column of the registry table. A user with no row yet
		// fails with UserNotFoundUserRegistryException, even if the LDAP entry exists.
		UserInfo userInfo = getUserInfo(context, userID);
		if (userInfo == null) {
			throw new UserNotFoundUserRegistryException("'"+userID+"'");
		}
		
		userInfo.setBlocked(blocked);
		storeUserInfo(userInfo, false);
	}

	public boolean isUserBlocked(Object context, String userID) throws UserRegistryException {
		// A user with no row counts as not blocked.
		UserInfo userInfo = getUserInfo(context, userID);
		if (userInfo != null && userInfo.isBlocked()) {
			return true;
		}
		return false;
	}
	
	public void changeUserPassword(Object context, 
	                               String userID, 
	                               String password, 
	                               String newPassword) throws UserRegistryException {
		changeUserPassword(context, userID, password, newPassword, null);
	}
	
	public void changeUserPassword(Object context, 
	                               String userID,
	                               String password, 
	                               String newPassword, 
	                               String cookie) throws UserRegistryException {
		debug("changeUserPassword userID="+userID);
		
		// The new password must pass checkPasswordRule before any directory work is done.
		checkPasswordRule(newPassword);
		
		// set LDAP password attribute 
		DirContext dirContext = null;
		try {
			// With a current password, a bind as the user proves it, and that context is closed at
			// once. With null, the proof is skipped.
			if (password != null) {
				dirContext = authenticate(userID, password);
				dirContext.close(); dirContext = null;
			}
			// The write itself always goes through the special-access account, not the user's own
			// bind.
			dirContext = specialAccess();
			Attribute ldapPasswordAttribute = new BasicAttribute("userPassword", newPassword);
			ModificationItem[] modifications = new ModificationItem[1];
			modifications[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, ldapPasswordAttribute);
			// Targets the DN built from ldap.user.attributes.id, which may differ from the
			// seek-attribute DN used for the bind above.
			dirContext.modifyAttributes(getLDAPUserDN(userID), modifications);

			UserInfo userInfo = getUserInfo(context, userID);
			Timestamp currentTimestamp = getCurrentTimestamp();

			boolean insert = (userInfo == null);
			
			if (insert) {
				userInfo = new UserInfo();
				userInfo.setUserID(userID);
				userInfo.setBlocked(false);			
				userInfo.setLoginCount(0);
				userInfo.setFailedLoginCount(0);
				userInfo.setRepeatedFailedLoginCount(0);
			}						

			// store password change info in the user registry table
			userInfo.setMustChangePassword(password == null);
			userInfo.setLastPasswordChange(currentTimestamp);
			storeUserInfo(userInfo, insert);
			
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	throw new UserRegistryException("Cannot change password for user '"+userID+"'", e);
	    } finally {
	    	if (dirContext != null) {
	    		try { dirContext.close(); } catch (NamingException ne) {}
	    	}
	    }
	}

	public boolean mustUserChangePassword(Object context, String userID) throws UserRegistryException {
		UserInfo userInfo = getUserInfo(context, userID);
		if (userInfo != null && userInfo.mustChangePassword()) {
			return true;
		}
		
		return false;
	}

	public void forceUserChangePassword(Object context, String userID) throws UserRegistryException {
		setUserChangePassword(context, userID, true);
	}

	public void registerUserLogin(Object context, String userID, boolean failed) throws UserRegistryException {
		// A missing row is created on the first login attempt. No LDAP check is made, so any ID
		// can get a row here.
		UserInfo userInfo = getUserInfo(context, userID);
		Timestamp currentTimestamp = getCurrentTimestamp();

		int failedLoginCount;
		int repeatedFailedLoginCount;

		boolean insert = (userInfo == null);
		
		if (insert) {
			userInfo = new UserInfo();
			userInfo.setUserID(userID);
			userInfo.setBlocked(false);			
			userInfo.setMustChangePassword(false);
			userInfo.setLastPasswordChange(null);			
			userInfo.setLoginCount(0);
			userInfo.setFailedLoginCount(0);
			userInfo.setRepeatedFailedLoginCount(0);
		}
		
		// A failure adds one to both the total and the consecutive failure counts and clears
		// LASTLOGIN. A success adds one to LOGINCNT, clears LASTFLOGIN and resets only the
		// consecutive count. For example, FLOGINCNT 5 and RFLOGINCNT 2 followed by a success give
		// 5 and 0.
		if (failed) {
			failedLoginCount = userInfo.getFailedLoginCount();
			repeatedFailedLoginCount = userInfo.getRepeatedFailedLoginCount();			
			userInfo.setLastLogin(null);
			userInfo.setLastFailedLogin(currentTimestamp);
			userInfo.setFailedLoginCount(failedLoginCount+1);
			userInfo.setRepeatedFailedLoginCount(repeatedFailedLoginCount+1);
		} else {
			int loginCount = userInfo.getLoginCount();
			userInfo.setLastLogin(currentTimestamp);
			userInfo.setLastFailedLogin(null);
			userInfo.setLoginCount(loginCount+1);
			userInfo.setRepeatedFailedLoginCount(0);
		}
		
		storeUserInfo(userInfo, insert);
	}

	public UserInfo getUserInfo(Object context, String userID) throws UserRegistryException {
		UserInfo userInfo = null;
		Connection dsConnection = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {			
			dsConnection = dataSource.getConnection();			
			String sqlStmt = "SELECT *   FROM "+uregistryTableName+
			                 " WHERE USERNAME = ?";			
			stmt = dsConnection.prepareStatement(sqlStmt);
			// USERNAME is matched upper-cased, so IDs that differ only in case share one row. The
			// returned info keeps the caller's spelling.
			stmt.setString(1, userID.toUpperCase());
			rs = stmt.executeQuery();
			if (rs.next()) {				
				userInfo = new UserInfo();
				userInfo.setUserID(userID);
				// Flags are stored as integers, and only 1 means true.
				userInfo.setBlocked(rs.getInt("BLOCKED")==1);
				userInfo.setLastLogin(rs.getTimestamp("LASTLOGIN"));
				userInfo.setLastFailedLogin(rs.getTimestamp("LASTFLOGIN"));
				userInfo.setMustChangePassword(rs.getInt("NEEDPWDCHG")==1);
				userInfo.setLastPasswordChange(rs.getTimestamp("LASTPWDCHG"));
				userInfo.setLoginCount(rs.getInt("LOGINCNT"));
				userInfo.setFailedLoginCount(rs.getInt("FLOGINCNT"));
				userInfo.setRepeatedFailedLoginCount(rs.getInt("RFLOGINCNT"));				
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new UserRegistryException("Cannot access to user registry data source", e);
		} finally {
			if (rs != null) try { rs.close(); } catch (SQLException e) {}
			if (stmt != null) try  { stmt.close(); } catch (SQLException e) {}
			if (dsConnection != null) try { dsConnection.close(); } catch (SQLException e) {}
		}
		
		// null means no row. Callers that write treat that as a fresh user and insert; readers
		// treat it as not blocked and no forced change.
		return userInfo;
	}

	public void createUser(Object context, User user, String password) throws UserRegistryException {
		debug("createUser "+objectToString(user));
		// The user must not exist yet. With false, checkUserID throws 'Duplicated user' when
		// getUser finds an entry.
		checkUserID(context, user.getID(), false);
		checkUserIDRule(user.getID());
		checkPasswordRule(password);
		String ldapUserDN = getLDAPUserDN(user.getID());
		DirContext dirContext = null;
		try {
			dirContext = specialAccess();
			LDAPUser ldapUser = new LDAPUser(this, user, password);			
			// The LDAPUser object is bound at its own DN with the special-access context.
			dirContext.bind(ldapUser.getDN(), ldapUser);
			// Must run after the bind, because setUserChangePassword first reads the user back
			// with getUser through the caller's context. It sets NEEDPWDCHG and stamps LASTPWDCHG
			// with the database time.
			setUserChangePassword(context, user.getID(), true);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	throw new UserRegistryException("Cannot create user '"+ldapUserDN+"'", e);
	    } finally {
	    	if (dirContext != null) {
	    		try { dirContext.close(); } catch (NamingException ne) {}
	    	}
	    }		
	}

	public void removeUser(Object context, String userID) throws UserRegistryException {
		debug("removeUser userID="+userID);
		checkUserID(context, userID);
		String ldapUserDN = getLDAPUserDN(userID);
		DirContext dirContext = null;
		try {
			dirContext = specialAccess();
			// Only the LDAP entry is unbound. The registry table row keeps its values.
			dirContext.unbind(ldapUserDN);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	throw new UserRegistryException("Cannot remove user '"+ldapUserDN+"'", e);
	    } finally {
	    	if (dirContext != null) {
	    		try { dirContext.close(); } catch (NamingException ne) {}
	    	}
	    }
	}

	public void modifyUser(Object context, User user) throws UserRegistryException {
		debug("modifyUser "+objectToString(user));
		checkUserID(context, user.getID());
		checkUserIDRule(user.getID());
		DirContext dirContext = null;
		try {
			dirContext = specialAccess();			
			LDAPUser ldapUser = new LDAPUser(this, user);			
			// REPLACE_ATTRIBUTE overwrites each attribute present in the LDAPUser's set and leaves
			// the others untouched.
			dirContext.modifyAttributes(ldapUser.getDN(), DirContext.REPLACE_ATTRIBUTE, ldapUser.getAttributes());
	    } catch (Exception e) {
	    	e.printStackTrace();	    	
	    	throw new UserRegistryException("Cannot modify user '"+user.getID()+"'", e);
	    } finally {
	    	if (dirContext != null) {
	    		try { dirContext.close(); } catch (NamingException ne) {}
	    	}
	    }
	}

	public void createApplication(Object context, Application application) throws UserRegistryException {
		debug("createApplication "+objectToString(application));
		String appID = application.getID();
		// The duplicate check reads the cache, not LDAP.
		checkAppID(appID, false);
		DirContext dirContext = null;
		try {
			dirContext = specialAccess();
			LDAPOU applicationOU = new LDAPOU(appID, this.ldapApplicationSuffix);
			// Gives null when there is neither a description nor any concepts, and the OU then
			// carries no description attribute.
			Attribute descriptionAttribute = makeDescriptionAttribute(application.getDescription(), 
			                                                          application.getConcepts());
			if (descriptionAttribute != null) {
				Attributes attributes = applicationOU.getAttributes();
				attributes.put(descriptionAttribute);
			}
			
			// The application OU must be bound before its 'grupos' child, because the child's DN
			// lies under it.
			dirContext.bind(applicationOU.getDN(), applicationOU);
			
			LDAPOU groups = new LDAPOU("grupos", applicationOU.getDN());			
			dirContext.bind(groups.getDN(), groups);			
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	throw new UserRegistryException("Cannot create application '"+appID+"'", e);
	    } finally {
	    	if (dirContext != null) {
	    		try { dirContext.close(); } catch (NamingException ne) {}
	    	}
	    }		
	    
	    // This partial reload adds the new application to the cache. It runs only when the LDAP
	    // writes succeeded, because failures throw first.
	    reload(false);
	}

	public void removeApplication(Object context, String appID) throws UserRegistryException {
		debug("removeApplication appID="+appID);
		checkAppID(appID);
		// The role list comes from the cache and is read before the context opens.
		Collection appRoles = getAppRoles(context, appID);
		DirContext dirContext = null;
		try {
			dirContext = specialAccess();
			LDAPOU application = new LDAPOU(appID, this.ldapApplicationSuffix);
			LDAPOU groups = new LDAPOU("grupos", application.getDN());
			// Entries are removed bottom-up: each role group, then 'grupos', then the OU, because
			// LDAP refuses to delete an entry that still has children.
			Iterator iterator = appRoles.iterator();
			while (iterator.hasNext()) {
				AppRole appRole = (AppRole)iterator.next();
				String roleID = appRole.getID();
				LDAPGroup group = new LDAPGroup(roleID, groups.getDN());
				dirContext.unbind(group.getDN());
			}
			dirContext.unbind(groups.getDN());
			dirContext.unbind(application.getDN());
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	throw new UserRegistryException("Cannot remove application '"+appID+"'", e);
	    } finally {
	    	if (dirContext != null) {
	    		try { dirContext.close(); } catch (NamingException ne) {}
	    	}
	    }		    
	    
	    reload(false);
	}

	public void modifyApplication(Object context, Application application) throws UserRegistryException {
		debug("modifyApplication "+objectToString(application));
		String appID = application.getID();
		checkAppID(appID);
		DirContext dirContext = null;
		try {
			dirContext = specialAccess();
			LDAPOU applicationOU = new LDAPOU(appID, this.ldapApplicationSuffix);
			Attribute descriptionAttribute = makeDescriptionAttribute(application.getDescription(), 
			                                                          application.getConcepts());		
			// The attributes of a fresh LDAPOU are sent with REPLACE, so every attribute it
			// carries overwrites the stored value. When the description attribute is null, the
			// stored description stays as it is.
			Attributes attributes = applicationOU.getAttributes();			
			if (descriptionAttribute != null) {
				attributes.put(descriptionAttribute);
			}
			
			dirContext.modifyAttributes(applicationOU.getDN(), DirContext.REPLACE_ATTRIBUTE, attributes);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	throw new UserRegistryException("Cannot modify application '"+appID+"'", e);
	    } finally {
	    	if (dirContext != null) {
	    		try { dirContext.close(); } catch (NamingException ne) {}
	    	}
	    }		
	    
	    reload(false);
	}

	public void createAppRole(Object context, AppRole appRole) throws UserRegistryException {
		debug("createAppRole "+objectToString(appRole));
		String appID = appRole.getAppID();
		String roleID = appRole.getID();
		// With false, this throws 'Duplicated application role' when the role is cached. It also
		// throws ApplicationNotFoundUserRegistryException when the application is not cached.
		checkAppRoleID(context, appID, roleID, false);
		DirContext dirContext = null;
		try {
			dirContext = specialAccess();
			LDAPOU applicationOU = new LDAPOU(appID, this.ldapApplicationSuffix);
			LDAPOU groupsOU = new LDAPOU("grupos", applicationOU.getDN());
			LDAPGroup group = new LDAPGroup(roleID, groupsOU.getDN());
			Attribute descriptionAttribute = makeDescriptionAttribute(appRole.getDescription(), 
			                                                          appRole.getConcepts());
			if (descriptionAttribute != null) {
				Attributes attributes = group.getAttributes();
				attributes.put(descriptionAttribute);
			}
			dirContext.bind(group.getDN(), group);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	throw new UserRegistryException("Cannot create application role '"+appID+"->"+roleID+"'", e);
	    } finally {
	    	if (dirContext != null) {
	    		try { dirContext.close(); } catch (NamingException ne) {}
	    	}
	    }		
	    
	    reload(false);
	}

	public void removeAppRole(Object context, String appID, String roleID) throws UserRegistryException {
		debug("removeAppRole appID="+appID+" "+
			  "roleID="+roleID);
		checkAppRoleID(context, appID, roleID);
		DirContext dirContext = null;
		try {
			dirContext = specialAccess();
			LDAPOU applicationOU = new LDAPOU(appID, this.ldapApplicationSuffix);
			LDAPOU groupsOU = new LDAPOU("grupos", applicationOU.getDN());
			LDAPGroup group = new LDAPGroup(roleID, groupsOU.getDN());
			dirContext.unbind(group.getDN());
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	throw new UserRegistryException("Cannot remove application role '"+appID+"->"+roleID+"'", e);
	    } finally {
	    	if (dirContext != null) {
	    		try { dirContext.close(); } catch (NamingException ne) {}
	    	}
	    }
	    
	    reload(false);
	}

	public void modifyAppRole(Object context, AppRole appRole) throws UserRegistryException {
		debug("modifyAppRole "+objectToString(appRole));
		String appID = appRole.getAppID();
		String roleID = appRole.getID();
		checkAppRoleID(context, appID, roleID);
		DirContext dirContext = null;
		try {
			dirContext = specialAccess();
			LDAPOU applicationOU = new LDAPOU(appID, this.ldapApplicationSuffix);
			LDAPOU groupsOU = new LDAPOU("grupos", applicationOU.getDN());
			LDAPGroup group = new LDAPGroup(roleID, groupsOU.getDN());
			Attribute descriptionAttribute = makeDescriptionAttribute(appRole.getDescription(),
			                                                          appRole.getConcepts());
			Attributes attributes = group.getAttributes();
			// a new group's empty member would replace the role's members
			attributes.remove("member");
			if (descriptionAttribute != null) {
				attributes.put(descriptionAttribute);
			}
			dirContext.modifyAttributes(group.getDN(), DirContext.REPLACE_ATTRIBUTE, attributes);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	throw new UserRegistryException("Cannot modify application role '"+appID+"->"+roleID+"'", e);
	    } finally {
	    	if (dirContext != null) {
	    		try { dirContext.close(); } catch (NamingException ne) {}
	    	}
	    }
	    
	    reload(false);
	}

	public void assignAppRole(Object context, 
	                          String userID, 
	                          String appID, 
	                          String roleID) throws UserRegistryException {
		debug("assignAppRole userID="+userID+" "+
			  "appID="+appID+" "+
			  "roleID="+roleID);
		checkUserID(context, userID);
		checkAppRoleID(context, appID, roleID);
		// The current member list is read through the caller's context, and the whole list is
		// written back below.
		Attributes attributes = getAppRoleAttributes(context, appID, roleID);
		Attribute member = attributes.get("member");
		// With no member attribute the value is added. Otherwise the complete member set,
		// including the new DN, replaces the old one.
		int modifyOperator = DirContext.REPLACE_ATTRIBUTE;
		if (member == null) {
			member = new BasicAttribute("member");
			modifyOperator = DirContext.ADD_ATTRIBUTE;
		} else {
			// An empty value is what unassignAppRole leaves in a group with no users. It is
			// dropped once a real member arrives.
			if (member.contains("")) {
				member.remove("");
			}
		}
		String userDN = "cn="+userID.toUpperCase()+","+ldapUserSuffix;
		// Already a member, so nothing is written and the call succeeds.
		if (member.contains(userDN)) return; 		
		member.add(userDN);
		attributes = new BasicAttributes();
		attributes.put(member);
		DirContext dirContext = null;
		try {
			dirContext = specialAccess();
			LDAPOU application = new LDAPOU(appID, this.ldapApplicationSuffix);
			LDAPOU groups = new LDAPOU("grupos", application.getDN());
			LDAPGroup group = new LDAPGroup(roleID, groups.getDN());			
			dirContext.modifyAttributes(group.getDN(), modifyOperator, attributes);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	throw new UserRegistryException("Cannot assign application role '"+appID+"->"+roleID+"' "+
				                             "to '"+userID+"'", e);
	    } finally {
	    	if (dirContext != null) {
	    		try { dirContext.close(); } catch (NamingException ne) {}
	    	}
	    }
	}

	public void unassignAppRole(Object context, 
	                            String userID, 
	                            String appID, 
	                            String roleID) throws UserRegistryException {
		debug("unassignAppRole userID="+userID+" "+
			  "appID="+appID+" "+
			  "roleID="+roleID);
		checkUserID(context, userID);
		checkAppRoleID(context, appID, roleID);
		Attributes attributes = getAppRoleAttributes(context, appID, roleID);
		Attribute member = attributes.get("member");
		if (member == null) return;
		String userDN = "cn="+userID.toUpperCase()+","+ldapUserSuffix;
		if (!member.contains(userDN)) return; 
		member.remove(userDN);
		// A groupOfNames entry must have at least one member value, so the last removal leaves an
		// empty string instead of deleting the attribute.
		if (member.size() == 0) {
			member.add("");
		}
		attributes = new BasicAttributes();
		attributes.put(member);
		DirContext dirContext = null;
		try {
			dirContext = specialAccess();
			LDAPOU application = new LDAPOU(appID, this.ldapApplicationSuffix);
			LDAPOU groups = new LDAPOU("grupos", application.getDN());
			LDAPGroup group = new LDAPGroup(roleID, groups.getDN());
			dirContext.modifyAttributes(group.getDN(), DirContext.REPLACE_ATTRIBUTE, attributes);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	throw new UserRegistryException("Cannot unassign application role '"+appID+"->"+roleID+"' "+
				                             "to '"+userID+"'", e);
	    } finally {
	    	if (dirContext != null) {
	    		try { dirContext.close(); } catch (NamingException ne) {}
	    	}
	    }
	}

	public void assignAppRole(Object context, 
	                          String userID, 
	                          String appID, 
	                          String roleID, 
	                          String enterpriseID) throws UserRegistryException {
		debug("assignAppRole userID="+userID+" "+
			  "appID="+appID+" "+
			  "roleID="+roleID+" "+
			  "enterpriseID="+enterpriseID);
		// Checks run in this order: user in LDAP, application and role in the cache, then
		// enterprise in LDAP.
		checkExists(context, userID, appID, roleID, enterpriseID);
		
		// When a link entry exists, its current role values are loaded into the object before
		// adding, so addAppRole can detect a role that is already present.
		LDAPUserEnterprise userEnterprise = new LDAPUserEnterprise(this, userID, enterpriseID);
		Attributes attributes = getUserEnterpriseAttributes(context, userID, enterpriseID);
		
		if (attributes != null) {
			Attribute appRoles = attributes.get(ldapUserEnterpriseAttributeAppRole);
			userEnterprise.setAppRoles(appRoles);
		}
				
		// A false result from addAppRole ends the call without writing anything.
		if (!userEnterprise.addAppRole(appID, roleID)) {
			return;
		}
		
		DirContext dirContext = null;
		try {
			dirContext = specialAccess();
			// With no link entry yet, the whole object is bound as a new entry. Otherwise only its
			// role attribute is replaced.
			if (attributes == null) {
				dirContext.bind(userEnterprise.getDN(), userEnterprise);
			} else {
				attributes = new BasicAttributes();
				attributes.put(userEnterprise.getAppRoles());
				dirContext.modifyAttributes(userEnterprise.getDN(), DirContext.REPLACE_ATTRIBUTE, attributes);
			}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	throw new UserRegistryException("Cannot assign application role '"+appID+"->"+roleID+"' "+
                    				         "to "+
				                             "'"+enterpriseID+"', "+
                                             "'"+userID+"'", e);
	    } finally {
	    	if (dirContext != null) {
	    		try { dirContext.close(); } catch (NamingException ne) {}
	    	}
	    }
	}

	public void unassignAppRole(Object context, 
	                            String userID, 
	                            String appID, 
	                            String roleID, 
	                            String enterpriseID) throws UserRegistryException {
		debug("unassignAppRole userID="+userID+" "+
			  "appID="+appID+" "+
			  "roleID="+roleID+" "+
			  "enterpriseID="+enterpriseID);
		checkExists(context, userID, appID, roleID, enterpriseID);
		
		Attributes attributes = getUserEnterpriseAttributes(context, userID, enterpriseID);				
		// No link entry means there is nothing to remove.
		if (attributes == null) return;
		
		LDAPUserEnterprise userEnterprise = new LDAPUserEnterprise(this, userID, enterpriseID);
		Attribute appRoles = attributes.get(ldapUserEnterpriseAttributeAppRole);
		userEnterprise.setAppRoles(appRoles);			
		if (!userEnterprise.removeAppRole(appID, roleID)) {
			return;
		}
		
		DirContext dirContext = null;
		try {
			dirContext = specialAccess();
			appRoles = userEnterprise.getAppRoles();
			// When the last role is removed, the link entry itself is unbound rather than left
			// without roles.
			if (appRoles.size() > 0) {
				attributes = new BasicAttributes();
				attributes.put(userEnterprise.getAppRoles());
				dirContext.modifyAttributes(userEnterprise.getDN(), DirContext.REPLACE_ATTRIBUTE, attributes);
			} else {
				dirContext.unbind(userEnterprise.getDN());
			}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	throw new UserRegistryException("Cannot unassign application role '"+appID+"->"+roleID+"' "+				                             				                             
                                             "to "+
                                             "'"+enterpriseID+"', "+	    
	    			                         "'"+userID+"'", e);
	    } finally {
	    	if (dirContext != null) {
	    		try { dirContext.close(); } catch (NamingException ne) {}
	    	}
	    }
	}

	public void createEnterprise(Object context, Enterprise enterprise) throws UserRegistryException {
		debug("createEnterprise "+objectToString(enterprise));
		// The enterprise must not exist yet, and its ID must then pass the Rut check.
		checkEnterpriseID(context, enterprise.getID(), false);
		checkEnterpriseIDRule(enterprise.getID());
		LDAPEnterprise ldapEnterprise = new LDAPEnterprise(this, enterprise);
		String enterpriseDN = ldapEnterprise.getDN();
		DirContext dirContext = null;
		try {
			dirContext = specialAccess();
			dirContext.bind(enterpriseDN, ldapEnterprise);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	throw new UserRegistryException("Cannot create enterprise '"+enterpriseDN+"'", e);
	    } finally {
	    	if (dirContext != null) {
	    		try { dirContext.close(); } catch (NamingException ne) {}
	    	}
	    }		
	}

	public void removeEnterprise(Object context, String enterpriseID) throws UserRegistryException {
		debug("removeEnterprise enterpriseID="+enterpriseID);
		checkEnterpriseID(context, enterpriseID);
		String enterpriseDN = getLDAPEnterpriseDN(enterpriseID);
		DirContext dirContext = null;
		NamingEnumeration namingEnum = null;
		try {
			dirContext = specialAccess();
			
			// Link entries sit directly under the enterprise entry, addressed here with 'cn='.
			// They are unbound first because an entry with children cannot be removed.
			String searchDN = "cn="+escapeDNValue(enterpriseID)+","+ldapEnterpriseSuffix;
			String filter = "(objectClass="+ldapUserEnterpriseCustomClass+")";
			
			debug("   LDAP searchDN = ["+searchDN+"] "+
			      "filter = ["+filter+"]" );

			namingEnum = dirContext.search(searchDN, filter, null);
			
			SearchResult result;
			String name;
			while (namingEnum.hasMore()) {
				result = (SearchResult)namingEnum.next();
				name = result.getName();
				// Result names are relative to the search base, so the base is appended to get a
				// full DN. For example, 'uid=U' becomes 'uid=U,cn=E,' followed by the enterprise
				// suffix.
				dirContext.unbind(name+','+searchDN);
			}
			
			// This DN uses the configured enterprise ID attribute. It names the same entry as the
			// search base only when that attribute is 'cn'.
			dirContext.unbind(enterpriseDN);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	throw new UserRegistryException("Cannot remove enterprise '"+enterpriseDN+"'", e);
	    } finally {
	    	if (namingEnum != null) {
	    		try { namingEnum.close(); } catch (NamingException ne) {}
	    	}
	    	if (dirContext != null) {
	    		try { dirContext.close(); } catch (NamingException ne) {}
	    	}
	    }		
	}

	public void modifyEnterprise(Object context, Enterprise enterprise) throws UserRegistryException {
		debug("modifyEnterprise "+objectToString(enterprise));
		checkEnterpriseID(context, enterprise.getID());
		DirContext dirContext = null;
		try {
			dirContext = specialAccess();			
			LDAPEnterprise ldapEnterprise = new LDAPEnterprise(this, enterprise);			
			// REPLACE_ATTRIBUTE overwrites each attribute that LDAPEnterprise supplies and leaves
			// the rest of the entry alone.
			dirContext.modifyAttributes(ldapEnterprise.getDN(), DirContext.REPLACE_ATTRIBUTE, ldapEnterprise.getAttributes());
	    } catch (Exception e) {
	    	e.printStackTrace();	    	
	    	throw new UserRegistryException("Cannot modify enterprise '"+enterprise.getID()+"'", e);
	    } finally {
	    	if (dirContext != null) {
	    		try { dirContext.close(); } catch (NamingException ne) {}
	    	}
	    }
	}

	public void reload() throws UserRegistryException {
		// A full reload re-reads both properties files, rebuilds the application cache and may
		// rebuild the data source.
		reload(true);
	}

	public void closeContext(Object context) throws UserRegistryException {
		DirContext dirContext = (DirContext)context;
		try {
			dirContext.close();
	    } catch (NamingException e) {
	    	throw new UserRegistryException("Cannot close context");
	    }		
	}

	/**
	 * Messages pass only when logging.config was true at the last init. Before initGlobalSettings
	 * runs, both flags keep their default of false.
	 */
	public void config(String message) {
		if (config) {
			log(message);
		}
	}
	
	public void debug(String message) {
		if (debug) {
			log(message);
		}
	}

	private void reload(boolean all) throws UserRegistryException {
		config("");
		config("reloading ...");
		if (all) {
			// A full reload drops the datasource so jdbc.properties is read again, unless one was
			// supplied through initDataSource(DataSource).
			dataSource = suppliedDataSource;
		    init();
	    } else {
	        // A partial reload only re-reads applications and roles from LDAP, and every create,
	        // modify or remove of an application or role calls it.
	        initApplications();
	    }
		config("reloaded.");
	}	
	
	/**
	 * Packs a description and concepts into one multi-valued 'description' attribute. For example,
	 * description ' Sales ' and concepts {a, $$b} give the values '$$Sales' and 'a'. '$$b' is
	 * skipped so that getDescription cannot read it back as the real description.
	 */
	private Attribute makeDescriptionAttribute(String description, SortedSet concepts) throws NamingException {
		Attribute descriptionAttribute = new BasicAttribute("description");
		
		// just one real description is stored, marked with the prefix
		if (description != null) {
			description = description.trim();
			if (description.length() > 0) {
				descriptionAttribute.add(REAL_DESCRIPTION_PREFIX+description);
			}
		}
		
		// the rest are concepts
		if (concepts != null) {
			// avoid duplicated real description
			Iterator conceptsIterator = concepts.iterator();
			String concept;
			while (conceptsIterator.hasNext()) {
				concept = (String)conceptsIterator.next();
				if (!concept.startsWith(REAL_DESCRIPTION_PREFIX)) {
					descriptionAttribute.add(concept);
				}				
			}
		}
		
		// Returns null rather than an empty attribute so callers can skip putting it.
		if (descriptionAttribute.size() > 0) {
			return descriptionAttribute;
		}
		
		return null;
	}
	
	private void setUserChangePassword(Object context, 
	                                   String userID, 
	                                   boolean setLastPasswordChange) throws UserRegistryException {
		// getUser is called only for its check: it throws UserNotFoundUserRegistryException when
		// there is no LDAP entry, before any row is written.
		getUser(context, userID);
		UserInfo userInfo = getUserInfo(context, userID);
		boolean insert = (userInfo == null);
		if (insert) {
			userInfo = new UserInfo();
			userInfo.setUserID(userID);
			userInfo.setBlocked(false);
			userInfo.setLoginCount(0);
			userInfo.setFailedLoginCount(0);
			userInfo.setRepeatedFailedLoginCount(0);
		}
		// The flag is always set, and the boolean argument only decides whether LASTPWDCHG is
		// stamped with the database time.
		userInfo.setMustChangePassword(true);
		if (setLastPasswordChange) {
			Timestamp currentTimestamp = getCurrentTimestamp();
			userInfo.setLastPasswordChange(currentTimestamp);			
		}
		storeUserInfo(userInfo, insert);
	}
	
	private void unimplementedOperation() throws UserRegistryException {
		throw new UserRegistryException("Operation NOT IMPLEMENTED still");
	}
	
	private Attributes getAppRoleAttributes(Object context, 
	                                        String appID, 
	                                        String roleID) throws UserRegistryException {
	    DirContext ctx = (DirContext)context;
		
		// Same group lookup as isUserInRole, but it returns the raw attributes for callers that
		// rewrite the member list. A missing group throws RoleNotFoundUserRegistryException.
		String searchDN = "ou=grupos,ou="+escapeDNValue(appID)+","+ldapApplicationSuffix;
		String filter = "(&(objectClass=groupOfNames)(cn="+escapeFilterValue(roleID)+"))";

		debug("   LDAP searchDN = ["+searchDN+"] "+
			  "filter = ["+filter+"]" );
		
		NamingEnumeration namingEnum = null;
		try {
			namingEnum = ctx.search(searchDN, filter, null);
			
			if (!namingEnum.hasMore()) {
				throw new RoleNotFoundUserRegistryException("'"+appID+"->"+roleID+"'");
			}

			SearchResult result = (SearchResult)namingEnum.next();
			
			return result.getAttributes();
			
	    } catch (NamingException e) {
	    	e.printStackTrace();
	    	throw new UserRegistryException("Cannot get application role '"+appID+"->"+roleID+"'", e);
	    } finally {
	    	if (namingEnum != null) {
	    		try { namingEnum.close(); } catch (NamingException ne) {}
	    	}
	    }
	}

	private Attributes getUserEnterpriseAttributes(Object context, 
	                                               String userID, 
	                                               String enterpriseID) throws UserRegistryException {
	    DirContext ctx = (DirContext)context;
		
		String searchDN = "cn="+escapeDNValue(enterpriseID)+","+ldapEnterpriseSuffix;
		// This filter uses the literal attribute 'uid', while the other link searches use
		// ldap.user-enterprise.search.attribute.
		String filter = "(&(objectClass="+ldapUserEnterpriseCustomClass+")" +
		                     "(uid="+escapeFilterValue(userID)+"))";		

		debug("   LDAP searchDN = ["+searchDN+"] "+
			  "filter = ["+filter+"]" );
		
		NamingEnumeration namingEnum = null;
		try {
			namingEnum = ctx.search(searchDN, filter, null);
			
			if (!namingEnum.hasMore()) {
				// null means the user has no link under this enterprise. assignAppRole then binds
				// a new one, and unassignAppRole returns.
				return null;
			}
			
			SearchResult result = (SearchResult)namingEnum.next();
			
			return result.getAttributes();
			
	    } catch (NamingException e) {
	    	e.printStackTrace();
	    	throw new UserRegistryException("Cannot get user enterprise's attributes "+
	    			                         "for '"+enterpriseID+"', "+ 
	    			                         "'"+userID+"'", e);
	    } finally {
	    	if (namingEnum != null) {
	    		try { namingEnum.close(); } catch (NamingException ne) {}
	    	}
	    }
	}
	
	private Attributes getApplicationAttributes(Object context, String appID) throws UserRegistryException {
	    DirContext ctx = (DirContext)context;
		
		String searchDN = ldapApplicationSuffix;
		// One-level search under the application suffix for the OU named appID. It gives null when
		// that OU is absent.
		String filter = "(&(objectClass=organizationalUnit)(ou="+escapeFilterValue(appID)+"))";
		
		debug("   LDAP searchDN = ["+searchDN+"] "+
			  "filter = ["+filter+"]" );
		
		NamingEnumeration namingEnum = null;
		try {
			namingEnum = ctx.search(searchDN, filter, null);
			
			if (!namingEnum.hasMore()) {
				return null;
			}
			
			SearchResult result = (SearchResult)namingEnum.next();
			
			return result.getAttributes();
			
	    } catch (NamingException e) {
	    	e.printStackTrace();
	    	throw new UserRegistryException("Cannot get application's attributes "+
	    			                         "for '"+appID+"'", e);
	    } finally {
	    	if (namingEnum != null) {
	    		try { namingEnum.close(); } catch (NamingException ne) {}
	    	}
	    }
	}	
	
	/**
	 * Sorts by Rut's natural order first, then returns the string forms without separators (the
	 * form of the user IDs), so the order follows Rut comparison rather than string order.
	 */
	private List reorderUsers(List members) {		
		Collections.sort(members);
		List userIDs = new ArrayList(members.size());
		Rut rut;
		for (int i=0; i<members.size(); ++i) {
			rut = (Rut)members.get(i);
			userIDs.add(rut.toString(false));
		}		
		return userIDs;
	}

	private void checkUserIDRule(String userID) throws UserRegistryException {
		try {
			// Valid when the Rut constructor, called with true, accepts the string. Any exception
			// makes the ID invalid, and the stack trace is printed.
			new Rut(userID, true);
		} catch (Exception e) {
			e.printStackTrace();
			throw new UserRegistryException("Invalid userID '"+userID+"'");
		}
	}		

	private void checkEnterpriseIDRule(String enterpriseID) throws UserRegistryException {
		try {
			// Same rule as checkUserIDRule, but without printing the stack trace.
			new Rut(enterpriseID, true);
		} catch (Exception e) {
			throw new UserRegistryException("Invalid enterpriseID '"+enterpriseID+"'");
		}
	}

	private void checkPasswordRule(String password) throws UserRegistryException {
		try {
			// Accepts exactly four characters that parse as a non-negative int. '0123' passes.
			// '123' and '12345' fail on length, '-123' fails as negative, and 'abcd' fails to
			// parse. A null password throws NumberFormatException from parseInt, so it is rejected
			// too.
			int number = Integer.parseInt(password);			
			if (number < 0 || password.length() != 4) {
				throw new NumberFormatException();
			}			
		} catch (NumberFormatException e) {
			throw new UserRegistryException("Invalid user password");
		}
	}	
	
	private void checkExists(Object context, 
                             String userID, 
                             String appID, 
                             String roleID, 
                             String enterpriseID) throws UserRegistryException {
		// The order decides which error is reported first: user, then application and role, then
		// enterprise.
		checkUserID(context, userID);          
		checkAppRoleID(context, appID, roleID);
		getEnterprise(context, enterpriseID);
	}
	
	private void storeUserInfo(UserInfo userInfo, boolean insert) throws UserRegistryException {
		String userID = userInfo.getUserID();
		Connection dsConnection = null;
		PreparedStatement pStmt = null;
		
		try {						
			dsConnection = dataSource.getConnection();
			String sqlStmt = null;			
			if (insert) {
				sqlStmt = "INSERT INTO "+uregistryTableName+
				          "        (USERNAME, BLOCKED, LASTLOGIN,"+           
				          "         LASTFLOGIN, NEEDPWDCHG, LASTPWDCHG,"+
				          "         LOGINCNT, FLOGINCNT, RFLOGINCNT)"+
				          " VALUES (?,?,?,?,?,?,?,?,?)";
			} else {
				// The update also rewrites USERNAME to the upper-cased ID, keeping the key in the
				// form that getUserInfo queries.
				sqlStmt = "UPDATE "+uregistryTableName+"   SET USERNAME = ?,"+    
                          "       BLOCKED = ?,"+
                          "       LASTLOGIN = ?,"+
                          "       LASTFLOGIN = ?,"+
                          "       NEEDPWDCHG = ?,"+
                          "       LASTPWDCHG = ?,"+
                          "       LOGINCNT = ?,"+
                          "       FLOGINCNT = ?,"+
                          "       RFLOGINCNT = ?"+                             
				          " WHERE USERNAME = ?";				          					
			}
			pStmt = dsConnection.prepareStatement(sqlStmt);
			// Parameters 1 to 9 mean the same in both statements. Only the update binds a tenth,
			// the WHERE key, which is also upper-cased.
			pStmt.setString(1, userInfo.getUserID().toUpperCase());
			pStmt.setInt(2, userInfo.isBlocked() ? 1 : 0);
			pStmt.setTimestamp(3, userInfo.getLastLogin());
			pStmt.setTimestamp(4, userInfo.getLastFailedLogin());
			pStmt.setInt(5, userInfo.mustChangePassword() ? 1 : 0);
			pStmt.setTimestamp(6, userInfo.getLastPasswordChange());
			pStmt.setInt(7, userInfo.getLoginCount());
			pStmt.setInt(8, userInfo.getFailedLoginCount());
			pStmt.setInt(9, userInfo.getRepeatedFailedLoginCount());
			if (!insert) {
				pStmt.setString(10, userID.toUpperCase());
			}
			// An update that matches no row raises no error here.
			pStmt.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new UserRegistryException("Cannot access to user registry data source", e);
		} finally {
			if (pStmt != null) try { pStmt.close(); } catch (SQLException e) {}
			if (dsConnection != null) try { dsConnection.close(); } catch (SQLException e) {}
		}		
	}
	
	private Timestamp getCurrentTimestamp() throws UserRegistryException {
		Connection dsConnection = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			dsConnection = dataSource.getConnection();
			// Reads the database's own current time, so stored timestamps follow the database
			// clock rather than this JVM's. COUNT(*) makes the query an aggregate without GROUP
			// BY, which returns one row even on an empty table.
			String sqlStmt = "SELECT COUNT(*) AS CNT, "+
                             "      CURRENT TIMESTAMP AS TS "+ 
                             " FROM "+uregistryTableName;	
			stmt = dsConnection.createStatement();
			rs = stmt.executeQuery(sqlStmt);
			
			if (rs.next()) {
				return rs.getTimestamp("TS");
			}
			return new Timestamp(System.currentTimeMillis());
		} catch (SQLException e) {
			e.printStackTrace();
			throw new UserRegistryException("Cannot access to user registry data source", e);
		} finally {
			if (rs != null) try { rs.close(); } catch (SQLException e) {}
			if (stmt != null) try { stmt.close(); } catch (SQLException e) {}
			if (dsConnection != null) try { dsConnection.close(); } catch (SQLException e) {}
		}				
	}	
	
	private void checkAppID(String appID) throws UserRegistryException {
		checkAppID(appID, true);
	}
	
	private void checkAppID(String appID, boolean mustExist) throws UserRegistryException {
		// Both checks read only the cache, so an application created directly in LDAP stays
		// unknown until the next reload.
		Application application = (Application)applications.get(appID);
		if (mustExist) {
			if (application == null) {
				throw new ApplicationNotFoundUserRegistryException("'"+appID+"'");
			}
		} else {
			if (application != null) {
				throw new UserRegistryException("Duplicated application '"+appID+"'");
			}
		}
	}
	
	private void checkAppRoleID(Object context, String appID, String roleID) throws UserRegistryException {
		checkAppRoleID(context, appID, roleID, true);
	}
	
	private void checkAppRoleID(Object context, 
	                            String appID, 
	                            String roleID, 
	                            boolean mustExist) throws UserRegistryException {
		// The application check comes first, so a missing application throws
		// ApplicationNotFoundUserRegistryException before roles are looked at.
		checkAppID(appID);
		AppRole[] appRoles = (AppRole[])this.appRoles.get(appID);
		AppRole appRole;
		boolean exist = false;
		for (int i=0; i<appRoles.length; ++i) {
			appRole = appRoles[i];
			if (appRole.getID().equals(roleID)) {
				exist = true;
				break;
			}
		}

		if (mustExist) {
			if (!exist) {
				throw new RoleNotFoundUserRegistryException("'"+appID+"->"+roleID+"'");
			}
		} else {
			if (exist) {
				throw new UserRegistryException("Duplicated application role '"+appID+"->"+roleID+"'");
			}
		}
	}

	private void checkUserID(Object context, String userID) throws UserRegistryException {
		checkUserID(context, userID, true);
	}
	
	private void checkUserID(Object context, String userID, boolean mustExist) throws UserRegistryException {
		boolean exist = false;
		try {
			// getUser performs a real LDAP search through the caller's context.
			getUser(context, userID);
			exist = true;
		} catch (UserNotFoundUserRegistryException e) {
		} catch (UserRegistryException e) {			
			// A missing user surfaces either as UserNotFoundUserRegistryException or, when the
			// user suffix itself does not exist, as a wrapped NameNotFoundException. Both count as
			// absent. Any other failure is rethrown with its original cause.
			Throwable t = e.getCause();
			if (!(t instanceof NameNotFoundException)) {
				e.printStackTrace();
				throw new UserRegistryException("User '"+userID+"' cannot be checked", t);
			}
		}
		if (mustExist) {
			if (!exist) {
				throw new UserNotFoundUserRegistryException("'"+userID+"'");
			}
		} else {
			if (exist) {
				throw new UserRegistryException("Duplicated user '"+userID+"'");
			}
		}
	}	
	
	private void checkEnterpriseID(Object context, String enterpriseID) throws UserRegistryException {
		checkEnterpriseID(context, enterpriseID, true);
	}
	
	private void checkEnterpriseID(Object context, 
	                               String enterpriseID, 
	                               boolean mustExist) throws UserRegistryException {
		// Follows the same scheme as checkUserID, using getEnterprise and the enterprise exception
		// types.
		boolean exist = false;
		try {
			getEnterprise(context, enterpriseID);
			exist = true;
		} catch (EnterpriseNotFoundUserRegistryException e) {
		} catch (UserRegistryException e) {			
			Throwable t = e.getCause();
			if (!(t instanceof NameNotFoundException)) {
				e.printStackTrace();
				throw new UserRegistryException("Enterprise '"+enterpriseID+"' cannot be checked", t);
			}
		}
		if (mustExist) {
			if (!exist) {
				throw new EnterpriseNotFoundUserRegistryException("'"+enterpriseID+"'");
			}
		} else {
			if (exist) {
				throw new UserRegistryException("Duplicated enterprise '"+enterpriseID+"'");
			}
		}
	}

	private String getStringAttribute(Attribute attribute) throws NamingException {
		// Reads only the first value, and a missing attribute gives an empty string.
		return getStringAttribute(attribute, "");
	}
	
	private String getStringAttribute(Attribute attribute, String defaultValue) throws NamingException {
		if (attribute == null) {
			return defaultValue;
		}
		String sValue = (String)attribute.get(0);
		if (sValue == null) {
			return defaultValue;
		}
		return sValue;		
	}	

	private int getIntAttribute(Attribute attribute) throws NamingException {
		return getIntAttribute(attribute, 0);
	}
	
	private int getIntAttribute(Attribute attribute, int defaultValue) throws NamingException {
		// Only the first value is parsed. For example, '12' gives 12, while a missing attribute,
		// '' or 'x' gives the default.
		if (attribute == null) {
			return defaultValue;
		}
		String sValue = (String)attribute.get(0);
		if (sValue == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(sValue);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}	
	
	private String getDescription(Attribute attribute) throws NamingException {
		// Returns the first value carrying the '$$' prefix, with the prefix removed. For example,
		// values 'a' and '$$Sales' give 'Sales'. With no prefixed value the result is an empty
		// string.
		if (attribute == null) return "";		
		NamingEnumeration values = null;		
		String value;		
		try {
			values = attribute.getAll();
			while (values.hasMore()) {				
				value = (String)values.next();
				if (value != null && value.startsWith(REAL_DESCRIPTION_PREFIX)) {
					return value.substring(REAL_DESCRIPTION_PREFIX.length());
				}
			}
		} finally {
			if (values != null) values.close();
		}
		return "";
	}

	private void loadConcepts(Conceptable conceptable,
	                          Attribute attribute) throws NamingException {
		// The counterpart of getDescription: every value without the prefix is a concept, so one
		// attribute yields both the description and the concepts.
		if (attribute == null) return;		
		NamingEnumeration values = null;		
		String value;		
		try {
			values = attribute.getAll();
			while (values.hasMore()) {				
				value = (String)values.next();
				if (value != null && !value.startsWith(REAL_DESCRIPTION_PREFIX)) {
					conceptable.addConcept(value);
				}
			}
		} finally {
			if (values != null) values.close();
		}
	}
	
	private DirContext specialAccess() throws UserRegistryException {
		debug(">> specialAccess");
		
		UserPrincipal userPrincipal = UserPrincipal.decodeUserCredentials(ldapSpecialAccessCredentials);
		String userID = userPrincipal.getName();
		String password = userPrincipal.getPassword();
		
		String message = "Communication error with user registry";		
		Hashtable env = getLDAPUserEnv(userID, password);		
		DirContext context = null;
		
		// Replaces the principal that getLDAPUserEnv built with 'cn=' plus the decoded name as it
		// stands, so the special account binds under that name and not under the user suffix. The
		// caller closes the returned context.
		env.put(Context.SECURITY_PRINCIPAL, "cn="+userID);
		try {
			context = new InitialDirContext(env);
		} catch (AuthenticationException e) {
			throw new UserRegistryException("Invalid credentials", e);
		} catch (NamingException e) {
			e.printStackTrace();
			debug("   "+message+" ["+e.getMessage()+"]");
			throw new UserRegistryException(message, e);
		}
		
		debug("<< specialAccess");
		
		return context;		
	}
	
	private DirContext authenticate(String userID, String password) throws UserRegistryException {
		debug(">> authenticate userID="+userID);
		
		DirContext context = null;
		
		String message = "Communication error with user registry";
		
		Hashtable env = getLDAPUserEnv(userID, password);
		
		NamingEnumeration namingEnum = null;
		
		try {
			// an empty password would make the simple bind anonymous
			if (password.length() == 0) throw new AuthenticationException();
			// Binds as the user's DN built by getLDAPUserEnv. The bind fails with
			// AuthenticationException for bad credentials.
			context = new InitialDirContext(env);
		} catch (AuthenticationException e) {
			// try to find out if user exists
			String msg;
			// After a failed bind, the admin account searches for the user only to choose the
			// message. This branch always throws, and its admin context is closed in the inner
			// finally.
			env = getLDAPAdminEnv();
			try {
				context = new InitialDirContext(env);				
				String filter =  "(&" +
								 "(objectClass="+ldapUserClass+")" +
								 "("+ldapUserSearchAttribute+"="+escapeFilterValue(userID)+")" +
		                          ")";
		
				debug("   authenticate base = ["+ldapUserSuffix+"] "+
				      "filter = ["+filter+"]" );

				namingEnum = context.search(ldapUserSuffix, filter, null);	
				if (namingEnum.hasMore()) {
					msg = "Wrong password for user '"+userID+"'";					
				} else {
					msg = "User '"+userID+"' not registered";
				}
				
				debug("   "+msg);				
				throw new UserRegistryException(msg);
			} catch (NamingException ne) {
				ne.printStackTrace();
				debug("   "+message+" ["+ne.getMessage()+"]");
				// A directory error during that lookup is reported as the communication error,
				// carrying the original AuthenticationException as its cause.
				throw new UserRegistryException(message, e);
			} finally {
				// the admin context only served to look the user up
				if (context != null) {
					try { context.close(); } catch (NamingException ne) {}
				}
			}
		} catch (NamingException e) {
			// Other naming errors, such as an unreachable server, become the communication error.
			e.printStackTrace();
			debug("   "+message+" ["+e.getMessage()+"]");
			throw new UserRegistryException(message, e);
		} finally {
			if (namingEnum != null) {
				try { namingEnum.close(); } catch (NamingException ne) {}
			}
		}
		
		debug("<< authenticate userID="+userID);
		
		// On success the open context belongs to the caller.
		return context;
	}
	
	private void init() throws UserRegistryException {
		// The order matters: properties first because every later step reads them, LDAP settings
		// before applications because initApplications binds with them, and the data source last.
		instance.loadProperties();
		instance.initGlobalSettings();
		instance.initLDAPSettings();		
		instance.initApplications();
		instance.initGlobalRoles();
		instance.initDataSource();
	}

	private void loadProperties() throws UserRegistryException {
	    // Loaded relative to this class through PropertiesLoader. Each call replaces the whole
	    // properties object.
	    PropertiesLoader loader = new PropertiesLoader();
		try {
			properties = loader.load(USER_REGISTRY_PROPERTIES_FILE, UserRegistryImpl.class);
		} catch (PropertiesLoaderException e) {
			e.printStackTrace();
			throw new UserRegistryException("Cannot open '"+USER_REGISTRY_PROPERTIES_FILE+"' properties file");
		}
	}
	
	private void initGlobalSettings() throws UserRegistryException {	
		// The logging flags are read first, so the config lines below already honour them.
		config = getBooleanProperty("logging.config");
		debug = getBooleanProperty("logging.debug");
		
		enterpriseID = getProperty("enterprise.id");
		enterpriseName = getProperty("enterprise.name");
		
		config("");
		config("User Registry Properties:");
		
		config("    enterprise.id                          = "+enterpriseID);
		config("    enterprise.name                        = "+enterpriseName);
	}
	
	private void initLDAPSettings() throws UserRegistryException {
		// getProperty throws 'Missed property' for any absent key, so every key read here is
		// required, and the first missing one stops init.
		ldapProviderURL = getProperty("ldap.ProviderURL");

		ldapAdminCredentials = getProperty("ldap.admin.credentials");

		ldapSpecialAccessCredentials = getProperty("ldap.specialAccess.credentials");

		ldapApplicationSuffix = getProperty("ldap.application.suffix");
		ldapApplicationCustomClass = getProperty("ldap.application.custom.class");
		ldapApplicationSeekAttribute = getProperty("ldap.application.seek.attribute");
		ldapApplicationSearchAttribute = getProperty("ldap.application.search.attribute");
		ldapRoleSuffix = getProperty("ldap.role.suffix");		
		ldapRoleSeekAttribute = getProperty("ldap.role.seek.attribute");
		ldapUserSuffix = getProperty("ldap.user.suffix");
		ldapUserSeekAttribute = getProperty("ldap.user.seek.attribute");

		ldapUserSuffix = getProperty("ldap.user.suffix");
		ldapUserClass = getProperty("ldap.user.class");
		ldapUserCustomClass = getProperty("ldap.user.custom.class");
		ldapUserSeekAttribute = getProperty("ldap.user.seek.attribute");
		ldapUserSearchAttribute = getProperty("ldap.user.search.attribute");
		ldapUserAttributeID = getProperty("ldap.user.attributes.id");
		ldapUserAttributeUserName = getProperty("ldap.user.attributes.userName");		
		ldapUserAttributeName = getProperty("ldap.user.attributes.name");
		ldapUserAttributeFirstName = getProperty("ldap.user.attributes.firstName");
		ldapUserAttributeLastName = getProperty("ldap.user.attributes.lastName");
		ldapUserAttributeSex = getProperty("ldap.user.attributes.sex");
		ldapUserAttributePhone = getProperty("ldap.user.attributes.phone");
		ldapUserAttributeEmail = getProperty("ldap.user.attributes.email");
		ldapUserAttributeSituation = getProperty("ldap.user.attributes.situation");
		ldapUserAttributeQuestion = getProperty("ldap.user.attributes.question");
		ldapUserAttributeAnswer = getProperty("ldap.user.attributes.answer");
		ldapUserAttributeServices = getProperty("ldap.user.attributes.services");
		ldapUserAttributeDeleted = getProperty("ldap.user.attributes.deleted");
		ldapUserAttributeBlocked = getProperty("ldap.user.attributes.blocked");
		
		ldapEnterpriseSuffix = getProperty("ldap.enterprise.suffix");
		ldapEnterpriseCustomClass = getProperty("ldap.enterprise.custom.class");		
		ldapEnterpriseSeekAttribute = getProperty("ldap.enterprise.seek.attribute");
		ldapEnterpriseSearchAttribute = getProperty("ldap.enterprise.search.attribute");
		ldapEnterpriseAttributeID = getProperty("ldap.enterprise.attributes.id");
		ldapEnterpriseAttributeName = getProperty("ldap.enterprise.attributes.name");

		ldapUserEnterpriseCustomClass = getProperty("ldap.user-enterprise.custom.class");
		ldapUserEnterpriseSeekAttribute = getProperty("ldap.user-enterprise.seek.attribute");
		ldapUserEnterpriseSearchAttribute = getProperty("ldap.user-enterprise.search.attribute");
		ldapUserEnterpriseAttributeAppRole = getProperty("ldap.user-enterprise.attributes.appRole");
		ldapUserEnterpriseAppRoleUseGroups = getBooleanProperty("ldap.user-enterprise.appRole.useGroups");
		
		// Both table names are required properties, like the LDAP keys above.
		userTableName = getProperty("table.user.name");
		uregistryTableName = getProperty("table.uregistry.name");
		
		config("    ldap.ProviderURL                       = "+ldapProviderURL);
		config("    ldap.application.suffix                = "+ldapApplicationSuffix);
		config("    ldap.application.custom.class          = "+ldapApplicationCustomClass);
		config("    ldap.application.seek.attribute        = "+ldapApplicationSeekAttribute);
		config("    ldap.application.search.attribute      = "+ldapApplicationSearchAttribute);
		config("    ldap.role.suffix                       = "+ldapRoleSuffix);
		config("    ldap.role.seek.attribute               = "+ldapRoleSeekAttribute);
		config("    ldap.user.suffix                       = "+ldapUserSuffix);
		config("    ldap.user.class                        = "+ldapUserClass);
		config("    ldap.user.custom.class                 = "+ldapUserCustomClass);
		config("    ldap.user.seek.attribute               = "+ldapUserSeekAttribute);
		config("    ldap.user.search.attribute             = "+ldapUserSearchAttribute);
		config("    ldap.user.attributes.id                = "+ldapUserAttributeID);
		config("    ldap.user.attributes.userName          = "+ldapUserAttributeUserName);
		config("    ldap.user.attributes.name              = "+ldapUserAttributeName);
		config("    ldap.user.attributes.firstName         = "+ldapUserAttributeFirstName);
		config("    ldap.user.attributes.lastName          = "+ldapUserAttributeLastName);
		config("    ldap.user.attributes.sex               = "+ldapUserAttributeSex);
		config("    ldap.user.attributes.phone             = "+ldapUserAttributePhone);
		config("    ldap.user.attributes.email             = "+ldapUserAttributeEmail);
		config("    ldap.user.attributes.situation         = "+ldapUserAttributeSituation);
		config("    ldap.user.attributes.question          = "+ldapUserAttributeQuestion);
		config("    ldap.user.attributes.answer            = "+ldapUserAttributeAnswer);
		config("    ldap.user.attributes.services          = "+ldapUserAttributeServices);
		config("    ldap.user.attributes.deleted           = "+ldapUserAttributeDeleted);
		config("    ldap.user.attributes.blocked           = "+ldapUserAttributeBlocked);		
		config("    ldap.enterprise.suffix                 = "+ldapEnterpriseSuffix);
		config("    ldap.enterprise.custom.class           = "+ldapEnterpriseCustomClass);
		config("    ldap.enterprise.seek.attribute         = "+ldapEnterpriseSeekAttribute);
		config("    ldap.enterprise.search.attribute       = "+ldapEnterpriseSearchAttribute);
		config("    ldap.enterprise.attributes.id          = "+ldapEnterpriseAttributeID);
		config("    ldap.enterprise.attributes.name        = "+ldapEnterpriseAttributeName);
		
		config("    ldap.user-enterprise.custom.class      = "+ldapUserEnterpriseCustomClass);
		config("    ldap.user-enterprise.seek.attribute    = "+ldapUserEnterpriseSeekAttribute);
		config("    ldap.user-enterprise.search.attribute  = "+ldapUserEnterpriseSearchAttribute);		
		config("    ldap.user-enterprise.attribute.appRole = "+ldapUserEnterpriseAttributeAppRole);
		config("    ldap.user-enterprise.appRole.useGroups = "+ldapUserEnterpriseAppRoleUseGroups);
		
		config("");
		config("    table.user.name                        = "+userTableName);
		config("    table.uregistry.name                   = "+uregistryTableName);
		config("");
	}
	
	private void initGlobalRoles() throws UserRegistryException {
		debug("Loading global roles ...");
		debug("");
		PropertiesLoader loader = new PropertiesLoader();
		Properties properties = null;
		try {
			properties = loader.load(GLOBAL_ROLES_PROPERTIES_FILE, UserRegistryImpl.class);
		} catch (Exception e) {
			e.printStackTrace();
			throw new UserRegistryException("Cannot open '"+GLOBAL_ROLES_PROPERTIES_FILE+"' properties file");
		}
		String globalRoleName;
		String globalRoleArgs;
		String roleClassName;
		String[] tokens;
		String mandatoryArgument;
		String ldapGroupName;
		String dataSourceResourceName;
		String[] args;
		Class clazz;
		GlobalRole globalRole;
		// Each key is a role name, and its value has the form class:mandatory;extra;.... For
		// example, 'pkg.X:grp' gives class pkg.X, mandatory argument 'grp' and no extra arguments.
		Iterator keys = properties.keySet().iterator();
		while (keys.hasNext()) {
			globalRoleName = (String)keys.next();
			globalRoleArgs = properties.getProperty(globalRoleName);			
			tokens = Splitter.split(globalRoleArgs, ':');			
			// An entry that does not split into exactly two parts on ':' is logged and skipped.
			// Every later problem is handled the same way, so a bad entry never stops init.
			if (tokens.length != 2) {
				config("Global role '"+globalRoleName+"' was ignored. "+
				       "[invalid role specification]");
				continue; 
			}
			roleClassName = tokens[0];
			tokens = Splitter.split(tokens[1], ';');
			if (tokens.length == 0) {
				config("Global role '"+globalRoleName+"' was ignored. "+
					   "[at leat one argument was expected]");
				continue;
			}
			mandatoryArgument = tokens[0];
			// The arguments after the first are copied out. For example, 'a;b;c' gives mandatory
			// 'a' and args {b, c}.
			args = new String[tokens.length-1];
			System.arraycopy(tokens, 1, args, 0, args.length);			
			try {
				// The class is loaded by name, and newInstance needs an accessible no-argument
				// constructor.
				clazz = Class.forName(roleClassName);				
			} catch (ClassNotFoundException e) {
				config("Global role '"+globalRoleName+"' was ignored. "+
				       "[role class name '"+roleClassName+"' "+
				       "not found]");
				continue;
			}
			try {
				globalRole = (GlobalRole)clazz.newInstance();
			} catch (Exception e) {
				config("Global role '"+globalRoleName+"' was ignored. "+
		                "[role instance couldn't be created]");
				continue;
			}
			// An LDAP role takes the mandatory argument as its group name, and the extra arguments
			// are not passed to it.
			if (globalRole instanceof LDAPGlobalRole) {
				LDAPGlobalRole ldapGlobalRole = (LDAPGlobalRole)globalRole;
				ldapGroupName = mandatoryArgument;
				ldapGlobalRole.setGroupName(ldapGroupName);
			} else if (globalRole instanceof DBLegacyGlobalRole) {
				DBLegacyGlobalRole dbLegacyGlobalRole = (DBLegacyGlobalRole)globalRole;
				dataSourceResourceName = mandatoryArgument;
				loader = new PropertiesLoader();
				DataSource dataSource;
				try {
					Properties dsProperties = loader.load(dataSourceResourceName, UserRegistryImpl.class);
					dataSource = new BasicDataSource(dsProperties);
				} catch (Exception e) {
					config("Global role '"+globalRoleName+"' "+
                            "was ignored. "+
                            "[cannot load resource "+
                            "'"+dataSourceResourceName+"']");						
					continue;
				}
				dbLegacyGlobalRole.setDataSource(dataSource);
				dbLegacyGlobalRole.setArgs(args);
			} else {
				config("Global role '"+globalRoleName+"' was ignored. "+
		               "[unknown role type]");					
				continue;
			}
			// Only fully configured roles reach the map.
			globalRoles.put(globalRoleName, globalRole);
		}
		
		Iterator globalRoleNames = globalRoles.keySet().iterator();
		String roleType;
		
		config("");
		config("Global Roles:");
		while (globalRoleNames.hasNext()) {
			globalRoleName = (String)globalRoleNames.next();
			globalRole = (GlobalRole)globalRoles.get(globalRoleName);
			// Any role that is not an LDAPGlobalRole is labelled 'db legacy', which holds because
			// only those two types are ever stored.
			roleType = globalRole instanceof LDAPGlobalRole ? "ldap" : "db legacy";
			config("    "+globalRoleName+" = [" +
			       roleType+", "+
			       globalRole.getClass().getName()+"]");
		}
		
		config("");
	}

	private void initApplications() throws UserRegistryException {
	    debug("Loading applications ...");
	    debug("");
	    
	    String groupsPrefix = "ou=grupos,ou=";
		String searchDN = ldapApplicationSuffix;
		
		// Finds every 'grupos' OU below the application suffix. Each one marks an application,
		// whose ID is the RDN value following 'ou=grupos,ou=' in the result name.
		String filter = "(&" +
		                     "(objectClass=organizationalUnit)" +
		                     "(ou=grupos)" +
		                ")";
		
		DirContext ctx = null;
		NamingEnumeration namingEnum = null;
		try {
			// Uses its own admin context, independent of any caller, and closes it in finally.
			ctx = (DirContext)getContext();
			
			debug("");
			debug("   LDAP searchDN = ["+searchDN+"] "+
				  "filter = ["+filter+"]" );
			debug("");
			  
			SearchControls sc = new SearchControls();
			sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
			
			namingEnum = ctx.search(searchDN, filter, sc);
			
			// a reload must drop the applications that were removed
			applications.clear();
			this.appRoles.clear();
			
			String name;
			int index;
			String appID;
			SearchResult result;
			Attributes applicationAttributes;
			Attribute descriptionAttribute;
			Application application;
			AppRole[] appRoles;
			Iterator appsIterator;
			while (namingEnum.hasMore()) {
				result = (SearchResult)namingEnum.next();
				
				name = result.getName();
							
				// For example, 'ou=grupos,ou=A' gives 'A', and a deeper 'ou=grupos,ou=A,ou=X' also
				// gives 'A'. Names without the prefix are skipped.
				index = name.indexOf(groupsPrefix);
				
				if (index == -1) continue;
				
				appID = name.substring(index+groupsPrefix.length());
				
				index = appID.indexOf(",");
				
				if (index >= 0) {
					appID = appID.substring(0, index);
				}
				
				// Each application costs two more searches: one for its OU attributes and one for
				// its roles.
				applicationAttributes = getApplicationAttributes(ctx, appID); 
				
				descriptionAttribute = applicationAttributes.get("description");
				
				application = new Application(appID);
				application.setDescription(getDescription(descriptionAttribute));
				loadConcepts(application, descriptionAttribute);
				
				// The roles are loaded before either map is updated, so a failure leaves no
				// application without a role array.
				appRoles = loadAppRoles(ctx, appID); 
				
				applications.put(appID, application);
				this.appRoles.put(appID, appRoles);					
			}
			
			config("");
			config("Applications:");						
			appsIterator = applications.keySet().iterator();
			String concept;
			Iterator conceptsIterator;
			while (appsIterator.hasNext()) {
				appID = (String)appsIterator.next();				
				application = (Application)applications.get(appID);
				config("    "+appID+" ["+application.getDescription()+"]");
				config("        concepts:");
				conceptsIterator = application.getConcepts().iterator();
				while (conceptsIterator.hasNext()) {
					concept = (String)conceptsIterator.next();
					config("            "+concept);
				}
				config("        roles:");
				appRoles = (AppRole[])this.appRoles.get(appID);				
				AppRole appRole;
				for (int i=0; i<appRoles.length; ++i) {
					appRole = appRoles[i];
					config("            "+appRole.getID()+" "+
					       "["+appRole.getDescription()+"]");
					config("            concepts:");
					conceptsIterator = appRole.getConcepts().iterator();
					while (conceptsIterator.hasNext()) {
						concept = (String)conceptsIterator.next();
						config("                "+concept);
					}
					config("");					
				}
				
				config("");
			}

			config("");
	    } catch (NamingException e) {
	    	e.printStackTrace();
	    	throw new UserRegistryException("Cannot init applications", e);
	    } finally {
	    	if (namingEnum != null) {
	    		try { namingEnum.close(); } catch (NamingException ne) {}
	    	}	    	
	    	if (ctx != null) {
	    		try { ctx.close(); } catch (NamingException ne) {}
	    	}
	    }		
	}	

	private AppRole[] loadAppRoles(Object context, String appID) throws UserRegistryException {
	    DirContext ctx = (DirContext)context;
		
		// One-level search for role groups in the application's 'grupos' OU.
		String searchDN = "ou=grupos,ou="+appID+","+ldapApplicationSuffix;
		String filter = "(objectClass=groupOfNames)";

		debug("   LDAP searchDN = ["+searchDN+"] "+
			  "filter = ["+filter+"]" );
		
		debug("");
		
		List appRoles = new ArrayList();		
		NamingEnumeration namingEnum = null;
		
		try {
			namingEnum = ctx.search(searchDN, filter, null);
			
			SearchResult result;
			String name;
			int index;
			String roleID;
			AppRole appRole;
			Attribute descriptionAttribute;
			while (namingEnum.hasMore()) {
				result = (SearchResult)namingEnum.next();
				
				name = result.getName();
				
				// The role ID is the first RDN value of the result name. For example, 'cn=R' gives
				// 'R'.
				if (!name.startsWith("cn=")) continue;
				
				roleID = name.substring(3);
				
				index = roleID.indexOf(",");
				
				if (index >= 0) {
					roleID = roleID.substring(0, index);
				}
				
				appRole = new AppRole(appID, roleID);				
				descriptionAttribute = result.getAttributes().get("description");				
				appRole.setDescription(getDescription(descriptionAttribute));				
				loadConcepts(appRole, descriptionAttribute);
				
				appRoles.add(appRole);
			}
				
			// Sorted by AppRole's natural order, which fixes the order returned by getAppRoles and
			// getUserRoles.
			Collections.sort(appRoles);
			return (AppRole[])appRoles.toArray(new AppRole[0]);
			
	    } catch (NamingException e) {
	    	e.printStackTrace();
	    	throw new UserRegistryException("Cannot get application roles for '"+appID+"'", e);
	    } finally {
	    	if (namingEnum != null) {
	    		try { namingEnum.close(); } catch (NamingException ne) {}
	    	}
	    }		
	}

	private void initDataSource() throws UserRegistryException {		
		// Skipped when a data source already exists, whether supplied or loaded earlier. A full
		// reload clears it first unless it was supplied.
		if (dataSource != null) return;
		
	    PropertiesLoader loader = new PropertiesLoader();
		try {
			Properties properties = loader.load(JDBC_PROPERTIES_FILE, UserRegistryImpl.class);
			dataSource = new BasicDataSource(properties);
		} catch (PropertiesLoaderException e) {
			e.printStackTrace();
			throw new UserRegistryException("Cannot open '"+JDBC_PROPERTIES_FILE+"' properties file");
		} catch (SQLException e) {
			e.printStackTrace();
			throw new UserRegistryException("Cannot get data source");
		}
	}
	
	public String getProperty(String name) throws UserRegistryException {
		// Public lookup over the loaded properties. It throws instead of returning null, so every
		// key asked for is required.
		String value = properties.getProperty(name);
		if (value != null) {
			return value;
		}
		throw new UserRegistryException("Missed property '"+name+"'");		
	}	
	
	/**
	 * Returns the first value trimmed, or null when the attribute is missing or cannot be read.
	 */
	private String getStringAttribute(Attributes attributes, String attributeName) {
		try {
			Attribute attribute = attributes.get(attributeName);			
			if (attribute == null) {
				return null;
			}
			String value = (String)attribute.get();
			return value.trim();			
		} catch (NamingException e) {
			return null;
		}		
	}
	
	private boolean getBooleanAttribute(Attributes attributes, String attributeName) {
		String value = getStringAttribute(attributes, attributeName);
		if (value != null && value.equals("1")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Only the exact text 'true' counts, so 'TRUE' or 'yes' give false.
	 */
	private boolean getBooleanProperty(String name) throws UserRegistryException {
		String value = properties.getProperty(name);
		return value.equals("true");
	}	
	
	private Hashtable getLDAPAdminEnv() {
		UserPrincipal userPrincipal = UserPrincipal.decodeUserCredentials(ldapAdminCredentials);
		String userID = userPrincipal.getName();
		String password = userPrincipal.getPassword();		
		return getLDAPUserEnv(userID, password);
	}
	
	private Hashtable getLDAPUserEnv(String userID, String password) {
		// Builds a new JNDI environment for a simple bind, with no connection pooling, a 10000
		// millisecond connect timeout and referrals followed.
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put("com.sun.jndi.ldap.connect.pool", "false");
		env.put("com.sun.jndi.ldap.connect.timeout", "10000");
		env.put(Context.PROVIDER_URL, ldapProviderURL);				
		env.put(Context.SECURITY_AUTHENTICATION, "SIMPLE");			
		// For example, seek attribute 'cn' and ID 'a,b' give 'cn=a\,b,' followed by the user
		// suffix, because escapeDNValue escapes the comma.
		env.put(Context.SECURITY_PRINCIPAL, ldapUserSeekAttribute+"="+escapeDNValue(userID)+","+ldapUserSuffix);
		env.put(Context.SECURITY_CREDENTIALS, password);
		env.put(Context.REFERRAL, "follow");
		return env;
	}
	
	private String getLDAPUserDN(String userID) {
		// Uses ldap.user.attributes.id, while binds use the seek attribute and role members use a
		// fixed 'cn='.
		return ldapUserAttributeID+"="+escapeDNValue(userID)+","+ldapUserSuffix;
	}

	private String getLDAPEnterpriseDN(String enterpriseID) {
		return ldapEnterpriseAttributeID+"="+escapeDNValue(enterpriseID)+","+ldapEnterpriseSuffix;
	}	
	
	private String escapeFilterValue(String value) {
		if (value == null) return null;
		// Escapes the five characters that are special in LDAP search filters as a backslash plus
		// two hex digits. For example, 'a*(b)' becomes 'a\2a\28b\29' and matches literally.
		StringBuffer sb = new StringBuffer(value.length());
		for (int i=0; i<value.length(); ++i) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private String escapeDNValue(String value) {
		if (value == null) return null;
		// Rdn.escapeValue escapes characters special in a DN attribute value, such as commas, plus
		// signs and a leading space or '#'.
		return Rdn.escapeValue(value);
	}
	
	private String objectToString(Object o) {
		// Flattens toString output onto one log line: newlines become spaces, and runs of two or
		// more spaces shrink to one.
		return o.toString().replaceAll("\\n", " ").replaceAll("  +", " ");
	}
	
	private void log(String message) {		
		// Writes to standard output with a fixed prefix. The config and debug flags are checked by
		// the callers, not here.
		System.out.println("UserRegistryImpl: "+message);
	}
	
}
