package cl.solnoria.core.registry;

import cl.solnoria.core.registry.exception.UserRegistryException;
import cl.solnoria.core.util.UserPrincipal;

import java.util.Collection;

/**
 * Esta clase es una conexión hacia el directorio de usuarios. La instancia esta 
 * directamente ligada con un usuario_id, a menos que se implemente de forma explícita
 * el setUserID(String).
 * 
 * Una conexión con el directorio de usuarios debe ser cerrada de forma explicita,
 * esto con el fin de liberar recursos.
 * 
 * @see UserRegistryImpl
 */
public class UserRegistryConnection {
	/**
	 * Every call below goes through this shared registry reference. The constructors fill it in
	 * before any context is requested.
	 */
	private UserRegistry userRegistry;
	/**
	 * Identificador de usuario
	 */
	private String userID;
	/**
	 * Contexto correspondiente al usuario_id
	 */
	private Object context;
	
	/**
	 * Contruye el UserRegistry y obtiene la referencia a la 
	 * instancia de UserRegistryImpl
	 * 
	 * @exception UserRegistryException
	 */
	private UserRegistryConnection (String userID) 
			throws UserRegistryException {
		// This must run before any constructor asks for a context, because the public constructors
		// call getContext on this field right after delegating here.
		this.userRegistry = UserRegistryImpl.getInstance();
		// The id is kept apart from the context. Later lookups that use this.userID follow this
		// value, not the credentials the context was opened with.
		this.userID = userID;			
	}
	/**
	 * Construye el UserRegistry y obtiene la instancia dada por userPrincipal.
	 * 
	 * @see UserPrincipal
	 * @exception  UserRegistryException  si ocurre un error al construir UserRegistryImpl
	 */
	public UserRegistryConnection (UserPrincipal userPrincipal) 
			throws UserRegistryException {
		// The principal is dereferenced here, so a null principal fails with a
		// NullPointerException before any registry work happens.
		this (userPrincipal.getName(), userPrincipal.getPassword());		
	}
	/**
	 * Opens a context bound to the given credentials. Any failure from the registry propagates as
	 * UserRegistryException and no connection object is returned.
	 */
	public UserRegistryConnection(String userID, String password) 
			throws UserRegistryException {
		// Delegation sets userRegistry first; the next line depends on it being non-null.
		this(userID);
		// The password is passed on to getContext and not kept in any field of this instance.
		this.context = this.userRegistry.getContext(userID, password);			
	}
	/**
	 * Carga la conexion interna
	 * 
	 * @exception  UserRegistryException  si ocurre un error al construir UserRegistryImpl
	 */
	public UserRegistryConnection() 
			throws UserRegistryException {
		// The fixed id "<internal>" becomes the connection's user id. getUser(),
		// getEnterprises(appID, roleID) and getUserRoles(appID) will query with this literal id
		// unless setUserID replaces it.
		this("<internal>");
		// The context comes from the no-argument getContext, so no user credentials are involved.
		this.context = this.userRegistry.getContext();
	}
	/**
	 * Retorna un string con la versi?n de ldap usada
	 */
	public String version() throws UserRegistryException {
		// Uses neither the context nor the user id, so it answers the same for any connection.
		return this.userRegistry.version();
	}
	/**
	 * Cambia el identificador de usuario por el que se entrega como 
	 * parametro.
	 * 
	 * @param  userID  identificador de usuario
	 * @exception  UserRegistryException
	 */
	public void setUserID (String userID) 
			throws UserRegistryException {
		// Only the id changes. The context opened in the constructor stays the same, so later
		// queries on this.userID run for the new id under the original session. The declared
		// exception is never thrown here.
		this.userID = userID;
	}
	/**
	 * Obtiene el identificador de usuario asociado a esta instancia
	 * 
	 * @return un String que identifica al usuario
	 * @exception  UserRegistryException  no debería ocurrir (aun cuando se deja el throws)
	 */
	public String getUserID () throws UserRegistryException {
		// Returns whatever was last set. For the no-argument constructor this is "<internal>"
		// until setUserID is called.
		return this.userID;
	}
	/**
	 * Obtiene una Collection de objetos del tipo Application los que son obtenidos desde
	 *ldap. Si no se encuentra ninguna aplicaci?n se retorna una lista vac?a 
	 * 
	 * @return una colecci?n de objetos Application
	 * @exception  UserRegistryException  error accediento a ldap
	 */
	public Collection getApplications () 
			throws UserRegistryException {
		// Every query passes this.context. After close() the same context object is still held and
		// is passed again if the instance is reused.
		return this.userRegistry.getApplications (this.context);		
	}
	/**
	 * Retorna un objeto del tipo Application. Para ello se requiere entregar
	 * el identificador de la aplicacion.
	 * 
	 * @param  appID  identificador de la aplicacion en el directorio
	 * @return un objeto Application
	 * @exception  UserRegistryException  error accediento a ldap
	 */
	public Application getApplication (String appID) 
			throws UserRegistryException {
		return this.userRegistry.getApplication (this.context, appID);
	}
	/**
	 * Obtiene un objeto del tipo AppRole para la aplicacion dada por
	 * <code>appID</code>. Si no existe el rol en el directorio se 
	 * lanza una UserRegistryException. 
	 * 
	 * @param  appID  identificador de la aplicacion
	 * @param  roleID  identificador del rol
	 * @return AppRole
	 * @exception  UserRegistryException
	 */
	public AppRole getAppRole (String appID, String roleID) 
			throws UserRegistryException {
		return this.userRegistry.getAppRole (this.context, appID, roleID);
	}
	/**
	 * Obtiene el usuario asociado a la conexion. Si no encuentra un usuario
	 * correspondiente se lanza una UserRegistryException.
	 * 
	 * @return un objeto User
	 * @exception  UserRegistryException  no se encontro o hubo error
	 */
	public User getUser() throws UserRegistryException {
		// Looks up this.userID, not the user behind the context. After setUserID these two can
		// differ.
		return this.userRegistry.getUser (this.context, this.userID);			
	}
	/**
	 * Obtiene el usuario correspondiente para el identificador dado como parametro. 
	 * Si no existe un usuario para el id, se lanza una UserRegistryException asi ocurre
	 * para cualquier error.
	 * 
	 * @param  userID  identificador de usuario
	 * @return  un objeto User
	 * @exception  UserRegistryException  no se encontro o hubo error
	 */
	public User getUser (String userID) 
			throws UserRegistryException {
		return this.userRegistry.getUser (this.context, userID);
	}
	/**
	 * Obtiene la entidad correspondiente al identificador de entidad.
	 * 
	 * @param  enterpriseID  identificador de la entidad
	 * @return un objeto Enterprise
	 * @exception UserRegistryException
	 */
	public Enterprise getEnterprise (String enterpriseID) 
			throws UserRegistryException {
		return this.userRegistry.getEnterprise (this.context, enterpriseID);
	}
	/**
	 * Obtiene un collection con los identificadores de las entidades en las cuales el usuario
	 * de esta conexion tiene determinado rol.
	 * 
	 * @param appID  identificador de aplicaci?n
	 * @param roleID identificador de rol
	 * @return Collection of user for Enterprise Role
	 */
	public Collection getEnterprises(String appID, String roleID)
			throws UserRegistryException{
		// Implicit-user variant: uses this.userID. The overload below takes the id as an argument.
		return this.userRegistry.getEnterprises(this.context, this.userID, appID, roleID);
	}
	/**
	 * Obtiene un collection con los identificadores de las entidades en las cuales el usuario
	 * tiene determinado rol.
	 * 
	 * @param userID identificador del usuario
	 * @param appID  identificador de aplicaci?n
	 * @param roleID identificador de rol
	 * @return Collection of user for Enterprise Role
	 */
	public Collection getEnterprises(String userID, String appID, String roleID)
			throws UserRegistryException{
		return this.userRegistry.getEnterprises(this.context, userID, appID, roleID);
	}

	/**
	 * Verifica si el usuario tiene al menos un rol asignado para la aplicacion 
	 * 
	 * @param  userID  identificador de usuario
	 * @param  appID  identificador de la aplicacion
	 * @return <b>true</b>  si lo esta, <b>false</b> si no
	 * @exception  UserRegistryException  el usuario no es valido
	 */
	public boolean isUserInApplication (String userID, String appID) 
			throws UserRegistryException {
		return this.userRegistry.isUserInApplication (this.context, userID, appID);
	}
	/**
	 * Verifica que el usuario tenga asignado al menos un rol para la aplicación appID y la
	 * entidad enterpriseID.
	 * 
	 * @param userID Identificador del usuario
	 * @param appID identificador de la aplicacion
	 * @param enterpriseID identificador de la entidad
	 *
	 * @return true si tiene al menos un rol, false en caso contrario
	 */
	public boolean isUserInApplication (String userID, String appID, String enterpriseID) 
			throws UserRegistryException {
		return this.userRegistry.isUserInApplication (this.context, userID, appID, enterpriseID);
	}
	/**
	 * Verifica si el usuario tiene el rol asignado para la aplicacion dadas como parametros
	 * 
	 * @param  userID  identificador de usuario
	 * @param  appID  identificador de la aplicacion
	 * @param  roleID  identificador del rol
	 * @return <b>true</b>  si lo esta, <b>false</b> si no
	 * @exception  UserRegistryException  si el usuario o el rol no son validos
	 */
	public boolean isUserInRole (String userID, String appID, String roleID) 
			throws UserRegistryException {
		return this.userRegistry.isUserInRole (this.context, userID, appID, roleID);
	}
	/**
	 * Verifica que el usuario userID tenga el rol roleID para la entidad enterpriseID
	 * 
	 * @param userID Identificador del usuario
	 * @param appID identificador de la aplicacion
	 * @param roleID indentificador del rol
	 * @param enterpriseID  identificador de la entidad
	 *
	 * @return true si tiene el rol, false en caso contrario
	 */
	public boolean isUserInRole (String userID, String appID, String roleID, String enterpriseID) 
			throws UserRegistryException {
		return this.userRegistry.isUserInRole (this.context, userID, appID, roleID, enterpriseID);
	}
	/**
	 * Obtiene todos los roles para la aplicacion dada como parametro.
	 * 
	 * @param  appID  identificador de la aplicacion
	 * @return Collection con todos los AppRole de la aplicacion 
	 * @exception  UserRegistryException  la aplicacion no corresponde o no es valida
	 */
	public Collection getAppRoles (String appID) 
			throws UserRegistryException {
		return this.userRegistry.getAppRoles (this.context, appID);
	}
	/**
	 * Obtiene todos los roles para la aplicaci?n dada corresponde a un usuario.
	 * 
	 * @param  appID  identificador de la aplicacion
	 * @return una lista con los roles
	 * @exception  UserRegistryException  la aplicaci?n no es v?lida
	 */
	public Collection getUserRoles (String appID) 
			throws UserRegistryException {
		// Uses the connection's current userID; getUserRoles(userID, appID) is the explicit form
		// and forwards to the same registry call.
		return this.userRegistry.getUserRoles (this.context, userID, appID);				
	}
	/**
	 * Obtiene todos los roles para la aplicación dada y el usuario_id, 
	 * dados como parametros.
	 * 
	 * @param  userID  identificador de usuario
	 * @param  appID  identificador de la aplicacion
	 * @return un collection con los ids de los roles del usuario
	 * @exception  UserRegistryException  si el usuario o la aplicacion no son v?lidos
	 */
	public Collection getUserRoles (String userID, String appID) 
			throws UserRegistryException {
		return this.userRegistry.getUserRoles (this.context, userID, appID);
	}

	/**
	 * Obtiene todos los roles del usuario dado/definido en la entidad dada para la
	 * aplicación dada.
	 * 
	 * @param  appID identificador de la aplicacion
	 * @param  enterpriseID  identificador de la entidad
	 * @return  Collection de los roles asignados para el usuario en la entidad
	 */
	public Collection getUserRolesInEnterprise (String appID, String enterpriseID) 
			throws UserRegistryException {
		// Same lookup as the four-argument overload, with this.userID filled in. Both map onto
		// getUserRoles in the registry, not onto a separate method.
		return this.userRegistry.getUserRoles (this.context, this.userID, appID, enterpriseID);
	}
	/**
	 * Obtiene todos los roles del usuario dado/definido en la entidad dada para la
	 * aplicación dada.
	 * 
	 * @param  userID identificador del usuario
	 * @param  appID identificador de la aplicacion
	 * @param  enterpriseID  identificador de la entidad
	 * @return  Collection de los roles asignados para el usuario en la entidad
	 */
	public Collection getUserRolesInEnterprise (String userID, String appID, String enterpriseID) 
			throws UserRegistryException {
		return this.userRegistry.getUserRoles (this.context, userID, appID, enterpriseID);
	}
	/**
	 * Obtiene un Collection con todos los usuarios que tienen el rol roleID 
	 * para la aplicación appID dadas como parámetros.
	 * 
	 * @param appID  identificador de aplicación
	 * @param roleID identificador de rol
	 * @return lista de user_id de todos los ultsuarios de la Application con el rol dado
	 */
	public Collection getUsers (String appID, String roleID) 
			throws UserRegistryException {
		return this.userRegistry.getUsers (this.context, appID, roleID);
	}
	/**
	 * Obtiene un Collection con todos los usuarios que tienen el rol roleID 
	 * para la entidad y aplicación dadas como parámetros.
	 * 
	 * @param appID  identificador de aplicación
	 * @param roleID identificador de rol
	 * @param enterpriseID identificador de entidad
	 * @return lista de user_id de todos los ultsuarios de la Application con el rol dado
	 */
	public Collection getUsers (String appID, String roleID, String enterpriseID)
			throws UserRegistryException {
		return this.userRegistry.getUsers (this.context, appID, roleID, enterpriseID);
	}
	/**
	 * Obtiene un List con todos los AppRoleConcepts que indican las entidades
	 * para las cuales el usuario tiene al menos un rol dada la aplicación. Se 
	 * pasa el identificador del usuario y de la aplicación.
	 * 
	 * @param  userID  identificador de usuario
	 * @param  appID  identificador de aplicaci?n
	 * @return  AppRoleConcept
	 * @exception  UserRegistryException  no es valido el usuario o la app
	 */
	public Collection getUserRolesConcepts (String userID, String appID) 
			throws UserRegistryException {
		return this.userRegistry.getUserRolesConcepts (this.context, userID, appID);
	}
	/**
	 * Obtiene un List con todos los AppRoleConcepts que indican las entidades
	 * para las cuales el usuario tiene al menos un rol dada la aplicación. Se 
	 * pasa el identificador del usuario y de la aplicación.
	 * Se puede definir si llegan hasta el nivel superior o si solo muestra los
	 * del primer nivel.
	 * 
	 * @param  userID  identificador de usuario
	 * @param  appID  identificador de la aplicaci?n
	 * @param	allLevels  si es true obtiene todas las entidades jerarquicamente superiores
	 * @return  AppRoleConcept
	 * @exception  UserRegistryException  no es valido el usuario o la app
	 */
	public Collection getUserRolesConcepts (String userID, String appID, boolean allLevels) 
			throws UserRegistryException {
		// allLevels is forwarded as is; widening to higher entities happens in the registry, not
		// here.
		return this.userRegistry.getUserRolesConcepts (this.context, userID, appID, allLevels);
	}
	/**
	 * Obtiene un List con todos los AppRoleConcepts que indican las entidades
	 * para las cuales el usuario tiene al menos un rol especificando la entidad
	 * para la aplicación dada..Se pasa el identificador del usuario, de la aplicación y de la 
	 * entidad
	 * 
	 * @param  userID  identificador de usuario
	 * @param  appID  identificador de la aplicaci?n
	 * @param  enterpriseID  identificador de la entidad
	 * @return  AppRoleConcept
	 * @exception  UserRegistryException  no es valido el usuario o la app o la entidad
	 */
	public Collection getUserRolesConcepts (String userID, String appID, String enterpriseID) 
			throws UserRegistryException {
		return this.userRegistry.getUserRolesConcepts (this.context, userID, appID, enterpriseID);
	}
	/**
	 * Obtiene un List con todos los AppRoleConcepts que indican las entidades
	 * para las cuales el usuario tiene al menos un rol especificando la entidad
	 * para la aplicación dada. Se pasa el identificador del usuario, de la aplicación y de la 
	 * entidad.
	 * Se puede definir si llegan hasta el nivel superior o si solo muestra los
	 * del nivel pasado.
	 * 
	 * @param  userID  identificador de usuario
	 * @param  appID  identificador de la aplicaci?n
	 * @param  enterpriseID  identificador de la entidad
	 * @param	allLevels  si es true obtiene todas las entidades jerarquicamente superiores
	 * @return  AppRoleConcept
	 * @exception  UserRegistryException  no es valido el usuario o la app o la entidad
	 */
	public Collection getUserRolesConcepts (String userID, String appID, String enterpriseID, boolean allLevels) 
			throws UserRegistryException {
		return this.userRegistry.getUserRolesConcepts (this.context, userID, appID, enterpriseID, allLevels);
	}
	/**
	 * Roles Globales 
	 */
	/**
	 * Devuelve un Collection los global_role_id que indican roles globales
	 * para el usuario. Es decir, este usuario puede ser usuario de estos roles 
	 * para cualquier aplicación que este ldap.
	 * 
	 * @return Collection de global_role_id
	 * @exception UserRegistryException
	 */
	public Collection getGlobalRoles() 
			throws UserRegistryException {
		// Takes no user id. Which user's global roles come back depends only on the context.
		return this.userRegistry.getGlobalRoles (this.context);						
	}
	/**
	 * Devuelve un List con todas las entidades para las cuales el usuario
	 * tiene definido el rol en cualquier aplicación.
	 * 
	 * @param userID  identificador de usuario
	 * @param roleID identificador del rol 
	 * @return  List de identificadores de Enterprise
	 * @exception  UserRegistryException
	 */
	public Collection getGlobalEnterprises (String userID, String roleID) 
			throws UserRegistryException {
		return this.userRegistry.getGlobalEnterprises (this.context, userID, roleID);
	}
	/**
	 * Verifica si el usuario esta en el rol global dado. 
	 * 
	 * @param  userID  identificador de usuario
	 * @param  roleID identificador del rol
	 * @return <b>true</b>  si lo esta, <b>false</b> si no
	 * @exception  UserRegistryException  no es válido el usuario o el rol
	 */
	public boolean isUserInGlobalRole (String userID, String roleID) 
			throws UserRegistryException {
		return this.userRegistry.isUserInGlobalRole (this.context, userID, roleID);
	}
	/**
	 * Verifica si el usuario dado tiene el rol global dado para la entidad 
	 * dada. 
	 * 
	 * @param  userID  identificador de usuario
	 * @param  roleID identificador del rol
	 * @param  enterpriseID identificador de la entidad
	 * @return <b>true</b>  si lo esta, <b>false</b> si no
	 * @exception  UserRegistryException  no son válidos el usuario o el rol
	 */
	public boolean isUserInGlobalRole (String userID, String roleID, String enterpriseID) 
			throws UserRegistryException {
		return this.userRegistry.isUserInGlobalRole (this.context, userID, roleID, enterpriseID);
	}
	/**
	 * Devuelve una Collection con todos los usuarios_id que tienen el rol debfinido
	 * como global global dado. 
	 * 
	 * @param  roleID identificador del rol
	 * @return una lista de usuario			
	 * @exception UserRegistryException
	 */
	public Collection getGlobalUsers (String roleID) 
			throws UserRegistryException {
		return this.userRegistry.getGlobalUsers (this.context, roleID);
	}
	/**
	 * Devuelve una Collection con todos los usuarios_id que tienen el rol debfinido
	 * como global dado para la entidad dada.
	 * 
	 * @param  roleID identificador del rol
	 * @param enterpriseID identificador de la entidad
	 * @return una lista de usuario			
	 * @exception UserRegistryException
	 */
	public Collection getGlobalUsers (String roleID, String enterpriseID) 
			throws UserRegistryException {
		return this.userRegistry.getGlobalUsers (this.context, roleID, enterpriseID);
	}
	/**
	 * Devuelve un Colection de roles global_role_id que tiene el usuario. Usuario_id se refiere
	 * a al id del usuario
	 * 
	 * @param  userID identificador de usuario
	 * @return Collection de roles
	 * 
	 */
	public Collection getUserGlobalRoles (String userID) 
			throws UserRegistryException {
		return this.userRegistry.getUserGlobalRoles (this.context, userID);						
	}
	/**
	 * Devuelve un Collection de roles_id que tiene el usuario definidos como 
	 * globales para la entidad dada. Usuario_id se refiere a al id del 
	 * usuario.
	 * 
	 * @param  userID identificador del usuario
	 * @param  enterpriseID identificador de la entidad
	 * @return Collection con los roles_id del usuario para una entidad 
	 * @exception UserRegistryException
	 */
	public Collection getUserGlobalRoles (String userID, String enterpriseID) 
			throws UserRegistryException {
		return this.userRegistry.getUserGlobalRoles (this.context, userID, enterpriseID);						
	}
	
	/**
	 * 	
	 * Obtiene información del usuario en función del perfil con respecto al rol global. 
	 * 
	 * @param  userID identificador del usuario
	 * @param  roleID identificador del rol
	 */
	public GlobalRoleUserInfo getGlobalRoleUserInfo (String userID, String roleID) 
			throws UserRegistryException {
		return this.userRegistry.getGlobalRoleUserInfo (this.context, userID, roleID);
	}
	/**
	 * fin de roles globales
	 */
	/**
	 * Bloquea al usuario para que no pueda ingresar al sistema
	 * 
	 * @param  userID identificador de usuario
	 * @exception UserRegistryException
	 * 
	 */
	public void blockUser (String userID) 
			throws UserRegistryException {
		// Write operations run with the rights of the context's session, not those of userID. The
		// target user can be anyone, including one other than this.userID.
		this.userRegistry.blockUser (this.context, userID);						
	}	
	
	/**
	 * Desbloquea al usuario
	 * 
	 * @param  userID identificador de usuario
	 * @exception UserRegistryException
	 * 
	 */
	public void unblockUser (String userID) 
			throws UserRegistryException {
		this.userRegistry.unblockUser (this.context, userID);						
	}	
	/**
	 * Determina si el usuario esta bloqueado
	 * 
	 * @param  userID identificador de usuario
	 * @return <b>true</b> si el usuario esta bloqueado, <b>false</b> si no
	 * @exception UserRegistryException
	 * 
	 */
	public boolean isUserBlocked (String userID) 
			throws UserRegistryException {
		return this.userRegistry.isUserBlocked (this.context, userID);
	}
	/**
	 * Cambia el password del usuario dado como parametro
	 * 
	 * @param  userID identificador de usuario
	 * @param  password password actualmente en uso
	 * @param  newPassword nuevo password
	 * @exception UserRegistryException
	 * @see User
	 * 
	 */
	public void changeUserPassword (String userID, String password, String newPassword) 
			throws UserRegistryException {
		this.userRegistry.changeUserPassword (this.context, userID, password, newPassword);
	}
	/**
	 * Cambia el password del usuario dado como parametro
	 * 
	 * @param  userID identificador de usuario
	 * @param  password password actualmente en uso
	 * @param  newPassword nuevo password
	 * @param  cookie cookie que se transforma en password
	 * @exception UserRegistryException
	 * @see User
	 * 
	 */
	public void changeUserPassword (String userID, String password, String newPassword, String cookie) 
			throws UserRegistryException {
		// Same change as the three-argument overload, with the extra cookie value forwarded to the
		// registry unchanged.
		this.userRegistry.changeUserPassword (this.context, userID, password, newPassword, cookie);				
	}
	/**
	 * Determina si un password debe modificarse.
	 * 
	 * @param  userID identificador de usuario
	 * @return si el usuario debe cambiar su password o no
	 * @exception UserRegistryException
	 * 
	 */
	public boolean mustUserChangePassword (String userID) 
			throws UserRegistryException {
		return this.userRegistry.mustUserChangePassword (this.context, userID);		
	}
	/**
	 * Fuerza el cambio de password del usuario
	 * 
	 * @param  userID identificador de usuario
	 * @exception UserRegistryException
	 * 
	 */
	public void forceUserChangePassword (String userID) 
			throws UserRegistryException {
		this.userRegistry.forceUserChangePassword (this.context, userID);		
	}
	/**
	 * Registra el ingreso l?gico del usuario. Si el parametro
	 * <code>failed</code> es true se registra un ingreso invalido
	 * 
	 * @param  userID identificador de usuario
	 * @param  failed <b>true</b> para registrar un intento fallido, <b>false</b> para registrar un login satisfactorio
	 * @exception UserRegistryException
	 * @see User
	 * 
	 */
	public void registerUserLogin (String userID, boolean failed) 
			throws UserRegistryException {					
		// failed=true records an invalid attempt; false records a successful login.
		this.userRegistry.registerUserLogin (this.context, userID, failed);					
	}
	/**
	 * Recupera la información de los usuarios
	 * 
	 * @param  userID identificador de usuario
	 * @return un objeto UserInfo con los datos del usuario
	 * @exception UserRegistryException
	 * @see UserInfo
	 * 
	 */
	public UserInfo getUserInfo (String userID) 
			throws UserRegistryException {
		return this.userRegistry.getUserInfo (this.context, userID);									
	}
	/**
	 * Llama al metodo para crear un usuario
	 * 
	 * @param  user usuario a crear en el ldap
	 * @param  password password inicial del nuevo usuario
	 * @exception UserRegistryException
	 */
	public void createUser (User user, String password) 
			throws UserRegistryException {
		// The initial password goes straight to the registry; this class keeps no copy of it.
		this.userRegistry.createUser (this.context, user, password);
	}
	/**
	 * Elimina al usuario del ldap
	 * 
	 * @param  userID identificador de usuario a eliminar
	 * @exception UserRegistryException
	 */	
	public void removeUser (String userID) 
			throws UserRegistryException {
		this.userRegistry.removeUser (this.context, userID);
	}
	/**
	 * Modifica el perfil del usuario
	 * 
	 * @param  user usuario a modificar en ldap
	 * @exception UserRegistryException
	 */
	public void modifyUser (User user) 
			throws UserRegistryException {
		this.userRegistry.modifyUser (this.context, user);
	}	
	/**
	 * Crea una aplicacion en el ldap
	 * 
	 * @param  application aplicacion a crear
	 * @exception UserRegistryException
	 */
	public void createApplication (Application application) 
			throws UserRegistryException {
		this.userRegistry.createApplication (this.context, application);
	}
	/**
	 * Elimina una aplicacion del ldap
	 * 
	 * @param  appID aplicacion dado como parametro
	 * @exception UserRegistryException  error accediento a ldap
	 */
	public void removeApplication (String appID) 
			throws UserRegistryException {
		this.userRegistry.removeApplication (this.context, appID);
	}
	/**
	 * Modifica una aplicaci?n en el ldap
	 * 
	 * @param  application objeto Application a modificar
	 * @exception UserRegistryException
	 */
	public void modifyApplication (Application application) 
			throws UserRegistryException {
		this.userRegistry.modifyApplication (this.context, application);
	}
	/**
	 * Crea el rol en el ldap
	 * 
	 * @param  appRole rol a crear
	 * @exception UserRegistryException
	 */
	public void createAppRole (AppRole appRole) 
			throws UserRegistryException {
		this.userRegistry.createAppRole (this.context, appRole);
	}
	/**
	 * Elimina el rol de la aplicacion en el ldap
	 * 
	 * @param  appID identificador de aplicacion
	 * @param roleID  identificador del rol
	 * @exception UserRegistryException
	 */	
	public void removeAppRole (String appID, String roleID) 
			throws UserRegistryException {
		this.userRegistry.removeAppRole (this.context, appID, roleID);
	}
	/**
	 * Modifica AppRole
	 * 
	 * @param appRole
	 * @exception UserRegistryException
	 */	
	public void modifyAppRole (AppRole appRole) 
			throws UserRegistryException {
		this.userRegistry.modifyAppRole (this.context, appRole);
	}
	/**
	 * Asigna el usuario y el rol a aplicacion 
	 * 
	 * @param  appID identificador de Application
	 * @param  userID identificador de User
	 * @param  roleID identificador de Role
	 * @exception UserRegistryException
	 */
	public void assignAppRole (String userID, String appID, String roleID)
			throws UserRegistryException {
		this.userRegistry.assignAppRole (this.context, userID, appID, roleID);
	}
	/**
	 * Des-asigna el usuario y el rol a aplicacion 
	 * 
	 * @param  appID identificador de Application
	 * @param  userID identificador de User
	 * @param  roleID identificador de Role
	 * @exception  UserRegistryException  no es v?lido el usuario
	 */
	public void unassignAppRole (String userID, String appID, String roleID)
			throws UserRegistryException {
		this.userRegistry.unassignAppRole (this.context, userID, appID, roleID);
	}
	/**
	 * Asigna el rol dado como parametro a la aplicacion y usuarios dados 
	 * como parametros pero vinculado a una entidad.
	 * 
	 * @param  userID identificador de usuario
	 * @param  appID identificador de Application 
	 * @param  roleID identificador de Role
	 * @param  enterpriseID identificador de la entidad
	 * @exception UserRegistryException
	 */
	public void assignAppRole (String userID, String appID, String roleID, String enterpriseID)
			throws UserRegistryException {
		this.userRegistry.assignAppRole (this.context, userID, appID, roleID, enterpriseID);
	}
	/**
	 * Elimina el rol de la aplicacion y el usuario dados como parametro para una entidad
	 * 
	 * @param  appID identificador de Application
	 * @param  userID identificador del usuario
	 * @param  roleID identificador de Role
	 * @param  enterpriseID identificador de la entidad
	 * @exception UserRegistryException
	 */
	public void unassignAppRole (String userID, String appID, String roleID, String enterpriseID)
			throws UserRegistryException {
		this.userRegistry.unassignAppRole (this.context, userID, appID, roleID, enterpriseID);
	}
	/**
	 * Crea en el ldap la entidad dada como parámetro
	 * 
	 * @param enterprise objeto Enterprise a crear
	 * @exception UserRegistryException
	 * @see Enterprise
	 */
	public void createEnterprise (Enterprise enterprise) 
			throws UserRegistryException {
		this.userRegistry.createEnterprise (this.context, enterprise);
	}
	/**
	 * Elimina la entidad del ldap, dado como parametro.
	 * 
	 * @param  enterpriseID identificador de la entidad
	 * @exception UserRegistryException
	 * @see Enterprise
	 */
	public void removeEnterprise (String enterpriseID) 
			throws UserRegistryException {
		this.userRegistry.removeEnterprise (this.context, enterpriseID);
	}
	/**
	 * Modifica los datos de la entidad dada como parametro
	 * 
	 * @param enterprise
	 * @exception UserRegistryException
	 */
	public void modifyEnterprise (Enterprise enterprise) 
			throws UserRegistryException {
		this.userRegistry.modifyEnterprise (this.context, enterprise);
	}	
	/**
	 * Recarga los cambios al interior del ldap.
	 * 
	 * @exception UserRegistryException
	 */
	public void reload ()
			throws UserRegistryException {
		// Works on the registry as a whole and does not use this connection's context, so it
		// affects every connection sharing the instance.
		this.userRegistry.reload ();
	}
	/**
	 * Cierra el conexion
	 * @throws UserRegistryException
	 */
	public void close () throws UserRegistryException{
		//Cast necesario para poder ejecutar, no se expone en UserRegistry en el método closeContext
		UserRegistryImpl userRegistryImpl = (UserRegistryImpl) this.userRegistry;
		// closeContext is only reachable through UserRegistryImpl, so this cast ties close() to
		// that implementation. The context field is not cleared afterwards.
		userRegistryImpl.closeContext(context);
	}

}
