package cl.solnoria.core.util.sql;

import cl.solnoria.core.util.Exceptions;
import cl.solnoria.core.util.XClass;

import java.lang.reflect.Method;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Enrola y desenrola, desde la l&iacute;nea de comandos, orígenes de datos en un proveedor externo JNDI.
 */
public class JNDIDataSourceRegister {

	/** proveedor JNDI por defecto. */
	public static final String DEFAULT_JNDI_PROVIDER	=	"com.sun.jndi.fscontext.RefFSContextFactory";

	
	/**
	 * Imprime la sintaxis de ejecución en la salida de error estándar y termina la ejecución.
	 */
	private static void usage() {
		// Usage errors always end the process with status 1, distinct from status 2 for a failed
		// operation and 0 for success.
		System.err.println("usage: {  -add    <jndiName> <dsClassName> <dsPropertySpec> ... [<dsPropertySpec>]\n"+
		                   "        | -remove <jndiName>\n"+
		                   "        | -check  <jndiName> }\n"+
		                   "\n"+
		                   "    <dsPropertySpec> ::= name::type::value");
		System.exit(1);
	}
	
	
	/**
	 * Método principal.
	 * <pre>
	 * java JNDIDataSourceRegister {-add jndiName dsClassName {properties}}
	 *                            |-remove jndiName
	 *                            |-check jndiName
	 * </pre>
	 */
   public static void main(String[] args) {
		// usage() exits, so nothing below runs with fewer than two arguments; at least an
		// operation and a JNDI name are guaranteed here.
		if(args.length<2) {
			usage();
		}
		String opName   = args[0];
		String jndiName = args[1];
		
		// establecer proveedor por defecto si es necesario:
		String initialContextFactory = System.getProperty("java.naming.factory.initial");
		// The default provider is set only when none was given with -Djava.naming.factory.initial,
		// so an explicit choice always wins; it must be set before any InitialContext is created.
		if(initialContextFactory==null) {
			System.setProperty("java.naming.factory.initial",DEFAULT_JNDI_PROVIDER);
			System.err.println("Warning: Default JNDI provider '"+DEFAULT_JNDI_PROVIDER+"' will be used.");
		}
		
		// ejecutar:
		try {
			if(opName.equals("-add")) {
				// -add needs at least one property spec: operation, name, class and one spec make
				// four arguments.
				if(args.length<4) {
					usage();
				}
				String   dsClassName = args[2];
				// Everything after the class name is a property spec; with five arguments, two
				// specs are copied from index 3.
				String[] dsPSpecs    = new String[args.length-3];
				System.arraycopy(args,3,dsPSpecs,0,dsPSpecs.length);
	      	addDS(jndiName,dsClassName,dsPSpecs);
			}
			else if(opName.equals("-remove")) {
				removeDS(jndiName);
			}
			else if(opName.equals("-check")) {
				checkDS(jndiName);
			}
			else {
				usage();
			}
		}
		catch(Exception e) {
			// Any failure, including a RegisterException from the helpers, ends with exit status 2
			// after printing the cause chain.
			System.err.println("Error: "+Exceptions.getCauses(e));
			System.exit(2);
		}
		System.exit(0);
   }
   
	
	/**
	 * Registra un origen de datos.
	 * @param jndiName     nombre JNDI con el cual se registrará el origen de datos.
	 * @param dsClassName  clase del origen de datos a registrar.
	 * @param specs        descripciones de propiedades.
	 */
   private static void addDS(String jndiName, String dsClassName, String[] specs)
   	throws RegisterException {
   	
   	// verificar y cargar clase del origen de datos:
   	XClass dataSourceXClass = new XClass(DataSource.class);
   	Class  dataSourceClass  = null;
   	DataSource instance     = null;
   	InitialContext context  = null; 
   	try {
   		// Resolves the class by name and requires it to be a DataSource implementation before
   		// anything is instantiated.
   		dataSourceClass = dataSourceXClass.getImplementationClass(dsClassName);
   		
   		// Instanciar origen de datos:
   		System.out.println("Creating a '"+dsClassName+"' "+"data source instance ...");
	   	// The class needs a public no-argument constructor; failure here is wrapped by the outer
	   	// catch.
	   	instance = (DataSource)dataSourceClass.newInstance();

			// argumentos para invocar métodos:
			Class[]  parameterTypes = new Class[1];
			Object[] methodArgs     = new Object[1];
	
	   	// asignar propiedades:
	   	System.out.println("Setting data source properties:");
	   	// Properties are applied in command-line order, so a repeated name is set again and the
	   	// last value wins.
	   	for(int i=0; i<specs.length; i++) {
	   		// A spec like "portNumber::int::50000" gives three tokens; a value that itself
	   		// contains "::" yields more tokens and is rejected.
	   		String[] tokens = specs[i].split("::",-1);
				if(tokens.length!=3) {
					throw new RegisterException("Invalid property spec ''");		
				}
				String  name  = tokens[0].trim();
				String  type  = tokens[1].trim();
				// Name and type are trimmed but the value is kept as given, so spaces inside
				// string values survive.
				String  value = tokens[2];
				if(name.length()==0) {
					throw new RegisterException("Empty property name");
				}
				// Type names are case-sensitive; only int, short, long, char, string and boolean
				// are accepted.
				if(type.equals("int")) {
					parameterTypes[0] = Integer.TYPE;
					try {
						methodArgs[0] = new Integer(value);
					}
					catch(NumberFormatException e) {
						throw new RegisterException("Unexpected value '"+value+"' "+
						                            "for int property '"+name+"'");
					}
				}
				else if(type.equals("short")) {
					parameterTypes[0] = Short.TYPE;
					try {
						methodArgs[0] = new Short(value);
					}
					catch(NumberFormatException e) {
						throw new RegisterException("Unexpected value '"+value+"' "+
						                            "for short property '"+name+"'");
					}
				}
				else if(type.equals("long")) {
					parameterTypes[0] = Long.TYPE;
					try {
						methodArgs[0] = new Long(value);
					}
					catch(NumberFormatException e) {
						throw new RegisterException("Unexpected value '"+value+"' "+
						                            "for long property '"+name+"'");
					}
				}
				else if(type.equals("char")) {
					// A char property must be exactly one character; empty or longer values are
					// rejected.
					parameterTypes[0] = Character.TYPE;
					if(value.length()!=1) {
						throw new RegisterException("Unexpected value '"+value+"'");
					}
					methodArgs[0] = new Character(value.charAt(0));
				}
				else if(type.equals("string")) {
					parameterTypes[0] = String.class;
					methodArgs[0]     = value;
				}
				else if(type.equals("boolean")) {
					// Any text other than "true" (ignoring case) becomes false, so a misspelled
					// boolean is not reported.
					parameterTypes[0] = Boolean.TYPE;
					methodArgs[0]     = new Boolean(value);
				}
				else {
					throw new RegisterException("Unsupported '"+type+"' type");
				}
				Method method = null;
				// The setter name follows the bean convention: "serverName" becomes
				// "setServerName".
				String methodName = "set"+Character.toUpperCase(name.charAt(0))
				                         +name.substring(1);
				try {
					// Only public setters whose single parameter matches the chosen type exactly
					// are found, so an int property cannot reach a setter taking a long.
					method = dataSourceClass.getMethod(methodName,parameterTypes);
				}
				catch(java.lang.NoSuchMethodException e) {
					throw new RegisterException("'"+dsClassName+"' unsupports "+
					                            type+" property "+"'"+name+"'");
				}
				
				// Exceptions thrown by the setter arrive wrapped and are rewrapped by the outer
				// catch.
				method.invoke(instance,methodArgs);

				System.out.println("    "+name+" = "+value+" "+
				                   "["+parameterTypes[0].getName()+"]");
	   	}
	   	
	   	// registrar origen de datos:
	   	System.out.println("Registering data source in JNDI provider "+
	   	                   "with name '"+jndiName+"' ...");
	   	// The object is bound only after every property has been set; any earlier failure leaves
	   	// the provider unchanged.
	   	context = new InitialContext();
	   	// bind fails if the name is already bound, so re-registering needs -remove first.
	   	context.bind(jndiName,instance);
	   	System.out.println("Data source was successfully registered.");
   	}
   	catch(Exception e) {
   		// Every failure, including the specific RegisterExceptions above, is rewrapped under one
   		// message with the original as cause.
   		throw new RegisterException("Data source cannot be registered",e);
   	}
   	finally {
   		// Close errors are ignored so they cannot hide the outcome of the bind.
   		if(context!=null) try { context.close(); } catch(NamingException e) { }
   	}
   }


	/**
	 * Elimina el registro de un origen de datos.
	 * @param jndiName  nombre JNDI con el cual se desregistrará el origen de datos.
	 */
   private static void removeDS(String jndiName) throws RegisterException {
		// Lookup first, so removing a name that is not bound fails with the check's error instead
		// of a silent unbind.
		checkDS(jndiName);
		InitialContext context = null;
		try {
			System.out.println("Unregistering data source in JNDI provider with "+
			                   "name '"+jndiName+"' ...");
			context = new InitialContext();
			context.unbind(jndiName);
			System.out.println("Data source was successfully unregistered.");
		}
		catch(Exception e) {
			throw new RegisterException("Data source cannot be unregistered",e);
   	}
   	finally {
   		if(context!=null) try { context.close(); } catch(NamingException e) { }
   	}
   }
   
   
	/**
	 * Verifica que un origen de datos pueda ser encontrado en el proveedor JNDI.
	 * @param jndiName  nombre JNDI del origen de datos.
	 */
   private static void checkDS(String jndiName) throws RegisterException {
		InitialContext context = null;
		try {
			System.out.println("Lookuping data source in JNDI provider with "+
			                   "name '"+jndiName+"' ...");
			context = new InitialContext();
			// The looked-up object is discarded; only the absence of an exception counts as
			// success.
			context.lookup(jndiName);
			System.out.println("Data source was successfully checked.");
		}
		catch(Exception e) {
			throw new RegisterException("Data source failed",e);
   	}
   	finally {
   		if(context!=null) try { context.close(); } catch(NamingException e) { }
   	}
   }

	/**
	 * Excepci&oacute;n al intentar enrolar un origen de datos en un proveedor JNDI; o bien al intentar
	 * borrar su enrolamiento.
	 */
	public static class RegisterException extends Exception {
		private static final long serialVersionUID = 3186165146906772599L;
		public RegisterException() {
		}
		public RegisterException(String message) {
			super(message);
		}
		public RegisterException(Throwable cause) {
			super(cause);
		}
		public RegisterException(String message, Throwable cause) {
			super(message, cause);
		}
	}

}
