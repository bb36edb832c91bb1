package cl.solnoria.core.util.logging;

import cl.solnoria.core.util.AbsoluteDate;
import cl.solnoria.core.util.AbsoluteDateTime;
import cl.solnoria.core.util.AbsoluteTime;
import cl.solnoria.core.util.InputProvider;
import cl.solnoria.core.util.Padder;
import cl.solnoria.core.util.PropertiesLoader;
import cl.solnoria.core.util.PropertiesLoaderException;
import cl.solnoria.core.util.StackTracer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.PatternSyntaxException;

/**
 * <p>
 * <code>LogManager</code> is used to handle the activity logging of the
 * system. Each logged entity in the system must create a <code>Logger</code>
 * instance using the <code>getLogger</code> method of <code>LogManager</code>
 * class. The code may be similar to this one:
 * <br /><code>Logger logger = LogManager.getLogger();</code> or<br>
 * <code>Logger logger = LogManager.getLogger(Level.WARNING);</code><br>
 * In the latter case the initial level is provided as argument.
 * <br>
 * These methods define a unique log for the logged entity and determine the
 * <code>Logger</code> instance that will be used to record all the activity of
 * the entity. The <code>Logger</code> instance is returned and stored in a
 * variable of the containing class prior to any logging instructions. These
 * instructions may be as simple as this:<br>
 * <br>
 * <code>logger.info("Starting...");</code><br>
 * <br>
 * At this point is should be clear that the logging activity of a given
 * entity of the system (a Java class) shall be logged with a log containing only
 * the entries produced by the given <code>Logger</code> instance. This
 * instance should therefore be marked as the model of the logging activity:
 * only classes entities need a Logger (no more than one). Another entities of
 * the system like methods and objects do not have (and shall not create) any
 * Logger instance, as the will use the code in the corresponding containing class.
 * </p>
 *
 */
public class LogManager implements LogService {

	/**
	 * ID de Clase.
	 */
	private static final long serialVersionUID = 498393915614569672L;

	/**
	 * Numero de campo utilizado para buscar el nombre de la clase en
	 * un objeto <code>StackTraceElement</code>.
	 * @see StackTraceElement
	 */
	protected static int CLASS_NAME = 0;
	/**
	 * Numero de campo utilizado para buscar el nombre del metodo en
	 * un objeto <code>StackTraceElement</code>.
	 * @see StackTraceElement
	 */
	protected static int METHOD_NAME = 1;


	/** Log Number por defecto para una clase no determinada */
	private static final int UNKNOWN_LOG_NUMBER = -1;

	/** Log Number para el log principal de aplicacion comun */
	private static final int COMMON_APPLICATION_LOG = 0;

	/** Nombre de clase por defecto para clases no determinadas */
	private static final String UNKNOWN_COMPONENT_NAME = "unknown";

	/** Nombre de campo dentro de un componente para acceder a su
	 * valor de debugging. Ejemplo: para Util.loggingLevel
	 * @see LogManager#getDefaultLoggingLevel(String componentName)
	 */
	private static final String LOGGING_LEVEL_FIELD_NAME =
			"loggingLevel";

	/** Nombre de esta clase */
	private static final String thisClassName =
			LogManager.class.getName();

	private static String STDOUT = "stdout";
	private static String STDERR = "stderr";
	private static String NULL = "null";

	/**
	 * This path is passed to InputProvider together with the key "LogManager.configFile". If
	 * neither yields a stream, only defaults are used.
	 */
	private static final String CONFIG_FILENAME = "/etc/LogManager.properties";

	/** Dispositivo de salida por defecto para los mensajes del LogManager */
	private static final PrintStream DEFAULT_LOG_OUTPUT = System.out;

	/** Directorio base por defecto para los archivos de log */
	private static final String DEFAULT_LOG_BASE_DIR_NAME = ".";

	/** Limite de tamaño por defecto de cada archivo de log */
	private static final int DEFAULT_LOG_LIMIT = 10240;

	/** Numero de archivos de log por defecto */
	private static final int DEFAULT_LOG_COUNT = 3;

	/** Nivel de logging por defecto */
	private static final Level DEFAULT_LOG_LOGGING_LEVEL = Level.INFO;


	/** Dispositivo de salida del log manager */
	private static PrintStream logOutput = DEFAULT_LOG_OUTPUT;

	/** Directorio base para los archivos de log */
	private static String logBaseDirName;

	/** Limite de tamaño de cada archivo */
	private static int logLimit = DEFAULT_LOG_LIMIT;

	/** Numero de archivos de log */
	private static int logCount = DEFAULT_LOG_COUNT;

	/** Nivel de logging por defecto */
	private static Level logDefaultLoggingLevel =
			DEFAULT_LOG_LOGGING_LEVEL;

	/** Nombre del archivo con informacion de nombres
	 * de clase y numeros de log */
	private static final String LOGGERS_MAP_FILE = "loggers.map";

	/** Handler de archivo para el log principal de la aplicacion */
	private static FileHandler commonFileHandler = null;

	/** Niveles de logging por defecto para clases especificas */
	private static Map defaultClassesLoggingLevel = new HashMap();


	/**
	 * Numero de siguiente log. Aumenta en una unidad por
	 * cada log pedido.
	 */
	private static int logNumber = 1;

	/**
	 * Relaciones entre componentes (clases) y manejadores de log.
	 */
	private static Map loggedComponents =
		Collections.synchronizedMap(new TreeMap());


	/**
	 * Indica que solo se puede utilizar el controlador en modo local,
	 * es decir mediante la especificacin expresa del directorio base
	 * de los logs y la no generacion de nuevos logs.
	 */
	private static boolean localMode = false;

	/**
	 * Directorio base de logs guardado en caso de backup para resets.
	 */
	private static String backupLogBaseDirName;

	/**
	 * Lista de controladores de log remotos
	 */
	private static List logManagers = new LinkedList();

	/**
	 * Maximo numero de log handlers en un solo controlador remoto
	 * de logs.
	 */
	private static final int MAX_OPENED_LOGS = 32;

	/**
	 * Establece el directorio de archivos de log
	 * en el driectorio <code>baseDirName</code>.
	 * El directorio debe existir.
	 */
	public static void setLogBaseDirName(String baseDirName) {
		if (!baseDirName.endsWith("/")) {
			logBaseDirName = baseDirName + "/";
		}
		else {
			logBaseDirName = baseDirName;
		}
	}

	static {
		// Inicializar el LogManager (settings):
		// Si el archivo de configuracion no es encontrado
		// se utilizan las configuraciones por default,
		// a menos que se haya establecido previamente el
		// directorio base mediante setLogBaseDirName()
		initLogManager();
	}


	/**
	 * Inicializa el Log Manager: se leen los parametros
	 * especificados en el archivo <code>CONFIG_FILENAME</code>
	 * o se toman los valores por omision si el archivo no puede ser
	 * leido o no existe. El nombre del archivo no es configurable.
	 */
	private static void initLogManager() {
		// if config file unreadable, use default values...
		String logOutputName;
		String limit;
		String count;
		String defaultLoggingLevel;

		InputProvider inputProvider = new InputProvider();
		InputStream input = inputProvider.getInputStream(
			CONFIG_FILENAME, "LogManager.configFile");
		if (input == null) {
			// no config file found, then just use default values:
			if (logBaseDirName == null) {
				setLogBaseDirName(DEFAULT_LOG_BASE_DIR_NAME);
			}
			backupLogBaseDirName = logBaseDirName;
			printCurrentSettings();
			return;
		}

		Properties logManagerProperties = new Properties();
		try {
			logManagerProperties.load(input);
			logOutputName = logManagerProperties.getProperty(
				"logManager.output", STDOUT);
			// the base dir name could have been setted
			// before LogManager initialization (initLogManager):
			String baseDirName;
			// A base directory set through setLogBaseDirName before this class initialises takes
			// priority over the configuration file. It is also the directory that gets renamed
			// below.
			if (logBaseDirName != null) {
				baseDirName = logBaseDirName;
			}
			else {
				baseDirName = logManagerProperties.getProperty(
					"logManager.baseDirName",
					DEFAULT_LOG_BASE_DIR_NAME);
			}
			limit = logManagerProperties.getProperty(
				"logManager.limit", Integer.toString(DEFAULT_LOG_LIMIT));
			count = logManagerProperties.getProperty(
				"logManager.count", Integer.toString(DEFAULT_LOG_COUNT));
			defaultLoggingLevel = logManagerProperties.getProperty(
				"logManager.defaultLoggingLevel",
				DEFAULT_LOG_LOGGING_LEVEL.toString());

			logOutput = parseLogOutput(
				logOutputName, DEFAULT_LOG_OUTPUT);
			logLimit = parseInt(limit, logLimit);
			logCount = parseInt(count, logCount);
			logDefaultLoggingLevel = parseLevel(
				defaultLoggingLevel, logDefaultLoggingLevel);

			if (baseDirName.equals("<none>")) {
				logBaseDirName = null;
				println("LogManager: Read only mode was enabled. " +
					"No logs can be created.");
				return;
			}

			// An existing log directory is moved aside to "<dir>.<timestamp>" so that each run
			// starts with empty numbered logs and a fresh loggers.map. If the rename fails, the
			// old directory is reused and its files are appended to.
			File dir = new File(baseDirName);
			if (dir.exists()) {
				AbsoluteDate aDate = new AbsoluteDate();
				AbsoluteTime aTime = new AbsoluteTime();
				String timeStamp =
					aDate.toString(3, "") + "-" +
					aTime.toString("");
				File backupDir = new File(
					baseDirName + "." + timeStamp);
				if (!dir.renameTo(backupDir)) {
					System.out.println("LogManager: Rename dir '" +
						backupDir + "' FAILED.");
					System.out.println("LogManager: Remember close logs before open them again.");
				}
			}
			// This is reached again after a successful rename, because the directory then no
			// longer exists and must be created. If mkdirs fails, the code falls back to ".", the
			// current directory.
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					println("'" + baseDirName +
						"' directory cannot be created.");
					baseDirName = DEFAULT_LOG_BASE_DIR_NAME;
				}
			}
			if (logBaseDirName == null) {
				setLogBaseDirName(baseDirName);
			}
		}
		catch (Exception e) {
			println("Cannot open 'LogManager.properties' properties file.");
			println("Default settings will be used.");
		}
		finally {
			if (input != null) {
				try {
					input.close();
				}
				catch (IOException e) {
				}
			}
		}

		if (logBaseDirName == null) {
				setLogBaseDirName(DEFAULT_LOG_BASE_DIR_NAME);
		}
		// This copy is what reset() restores once a local-mode instance has pointed logBaseDirName
		// at another directory.
		backupLogBaseDirName = logBaseDirName;

		// no se permite un numero de archivos de log menor a 3:
		logCount = Math.max(logCount, 3);
		logLimit = Math.max(logLimit, 10240); // minimo de 10 kb por archivo

		printCurrentSettings();

		// Haber si hay niveles de logging definido de
		// por defecto para un componente (w/out instancia):
		// Ejemplo:
		// Util.loggingLevel=INFO
		Enumeration propertyNames = logManagerProperties.propertyNames();
		// Any key of the form "<class>.loggingLevel" outside the "logManager." namespace sets that
		// class's default level. For example, "Util.loggingLevel=FINE" stores FINE under "Util". A
		// value that is not a valid level falls back to INFO.
		while (propertyNames.hasMoreElements()) {
			String propertyName = (String)propertyNames.nextElement();
			if (! propertyName.startsWith("logManager.") &&
					propertyName.endsWith("." + LOGGING_LEVEL_FIELD_NAME)) {
				int index = propertyName.lastIndexOf(
						"." + LOGGING_LEVEL_FIELD_NAME);
				String className = propertyName.substring(0,index);
				String value = logManagerProperties.getProperty(
						propertyName);
				Level loggingLevel = parseLevel(value, Level.INFO);
				defaultClassesLoggingLevel.put(className, loggingLevel);
				println("Set default logging level for class '" +
					className + "' to '" + loggingLevel + "'.");
			}
		}
	}

	/**
	 * Imprime los settings actuales del LogManager.
	 */
	private static void printCurrentSettings() {
		println("Current settings:");
		println("    baseDirName=[" + logBaseDirName + "]");
		println("    limit=" + logLimit);
		println("    count=" + logCount);
		println("    default logging level='" +
			logDefaultLoggingLevel + "'");
	}

	/**
	 * Crea el handler principal del aplicacion publico
	 * en cuyo archivo se registran todas las entradas de
	 * logging de los otros logs.
	 */
	private static void createCommonApplicationHandler() {
		try {
			commonFileHandler = new FileHandler(getLogFileName(
				COMMON_APPLICATION_LOG), logLimit, logCount, true);
			commonFileHandler.setFormatter(new LineFormatter(true));
			// must capture ALL level entries:
			commonFileHandler.setLevel(Level.ALL);
		}
		catch (IOException e) {
			e.printStackTrace();
			println("Cannot create common application file handler.");
		}
	}

	/**
	 * Determina el dispositivo de salida del log manager dependiendo
	 * de la cadena de salida del dispositivo.
	 */
	private static PrintStream parseLogOutput(String s,
		PrintStream defaultLogOutput) {

		if (s.equals(STDOUT)) {
			return System.out;
		}
		if (s.equals(STDERR)) {
			return System.err;
		}
		// "null" turns off this manager's own messages, because println checks logOutput for null.
		if (s.equals(NULL)) {
			return null;
		}
		return defaultLogOutput;
	}

	/**
	 * Parsea un entero, o en caso de error, devuelve el
	 * valor entero por omision.
	 */
	private static int parseInt(String s, int defaultValue) {
		int value = defaultValue;
		try {
			value = Integer.parseInt(s);
		}
		catch (NumberFormatException e) {
		}
		return value;
	}

	/**
	 * Parsea un nivel de logging, o en caso de error, devuelve el
	 * valor por defecto especificado.
	 */
	private static Level parseLevel(String s, Level defaultLevel) {
		Level value = defaultLevel;
		try {
			value = Level.parse(s);
		}
		catch (IllegalArgumentException e) {
		}
		return value;
	}



	/**
	 * Registra "numero=componente" en el archivo de mapeo de loggers;
	 * el primer log reescribe el archivo, los siguientes lo extienden.
	 */
	private static void updatePersistLoggersMap(
			int logNumber, String componentName) {
		FileWriter fileWriter = null;
		// Log number 1 is the first log of a run, so it truncates loggers.map; later numbers
		// append. Each line is "number=component", which is the same properties format the
		// local-mode constructor reads back. If the file cannot be opened, the mapping is silently
		// not recorded.
		try {
			fileWriter = new FileWriter(logBaseDirName +
				LOGGERS_MAP_FILE, logNumber > 1);
		}
		catch (IOException ioe) {
			return;
		}
		PrintWriter loggersMapWriter = new PrintWriter(fileWriter);
		loggersMapWriter.println(
			logNumber + "=" + componentName);
		loggersMapWriter.close();
	}

	/**
	 * Determina si una clase en particular está siendo logueada.
	 * <p>Parametros: 'className' es el nombre (quialificado) de la clase<p>
	 * <p>Devuelve: boolean 'true' si la clase está siendo loguada.<p>
	 */
	protected static boolean isLoggedClass(String className) {
		if (loggedComponents.get(className) != null) {
			return true;
		}
		else {
			return false;
		}
	}



	/**
	 * Este método debe ser llamado una sola vez desde cualquier
	 * parte del código (idealmente al inicio en forma estática), pues
	 * es un método de propósito único: configurar LineFormatter para
	 * que despliegue el logging con número de thread.
	 * La idea es no utilizar este aspecto salvo en casos de desarrollo
	 * donde haya algún error específico relacionado con los threads.
	 */
	public static void setThreadTrackingMode() {
		LineFormatter.setThreadTrackingMode();
	}


	/**
	 * Devuelve un Logger para la clase o método en que se
	 * encuentra esta llamada. Si ya existe un Logger previo
	 * para tal clase este es devuelto; de lo contrario
	 * se crea uno y se cola en el mapeo de clases/Loggers.
	 * Los niveles iniciales de logging son implícitos y están
	 * determinados por el contenido del archivo de properties
	 * de la clase en cuestión.
	 * <p>Retorna: <code>Logger</code>, instancia única asociada a la
	 * clase que utiliza este método.</p>
	 */
	public static Logger getLogger() {
		return getLogger(null);
	}

	/**
	 * Devuelve un Logger para la clase o mtodo en que se
	 * encuentra esta llamada. Si ya existe un Logger previo
	 * para tal clase este es devuelto; de lo contrario
	 * se crea uno y se cola en el mapeo de clases/Loggers.
	 * Los niveles iniciales de logging son definidos por
	 * el parametro <code>initialLoggingLevel</code>.
	 * <p>Retorna: <code>Logger</code>, instancia única asociada a la clase
	 * que utiliza este método.</p>
	 */
	public static synchronized Logger getLogger(Level initialLoggingLevel) {

		// En modo local o de solo lectura no se pueden generar nuevos logs:
		if (localMode || logBaseDirName == null) {
			return null;
		}

		LoggedComponent loggedComponent = null;
		String componentName = getComponentName();
		loggedComponent = (LoggedComponent)loggedComponents.get(
				componentName);
		// A second call from the same class returns the same Logger and does not open another file
		// or consume a log number.
		if (loggedComponent != null) {
			return loggedComponent.getLogger();
		}
		else {
			Logger logger = Logger.getLogger(componentName);

			// Handlers already attached to a Logger of the same name in java.util.logging are
			// detached, so entries are written only to the numbered file and the common file.
			Handler[] handlers = logger.getHandlers();
			// Se eliminan todos los handlers previos del logger:
			for (int i = 0; i < handlers.length; i++) {
				logger.removeHandler(handlers[i]);
			}

			try {
				// Configurar el logger para que no utilice
				// los manejadores del Logger padre:
				// se har funcionar el handler general del logger
				// configurado luego mas abajo
				logger.setUseParentHandlers(false);

				FileHandler fileHandler = new FileHandler(
					getLogFileName(logNumber), logLimit, logCount, true);
				fileHandler.setFormatter(new LineFormatter());
				logger.addHandler(fileHandler);

				//Asegurar que se tenga el manejador del log publico de aplicación
				if (commonFileHandler==null) createCommonApplicationHandler();
				if (commonFileHandler!=null) logger.addHandler(commonFileHandler);
			}
			catch (IOException e) {
				e.printStackTrace();
				return null;
			}

			// An explicit initialLoggingLevel overrides every configured default. A null value
			// defers to getDefaultLoggingLevel.
			Level level = initialLoggingLevel != null ?
				initialLoggingLevel : getDefaultLoggingLevel(componentName);
			logger.setLevel(level);
			// Actualizar mapa de nombre de clase a id de archivo
			// persistente (logs/loggers.map):
			updatePersistLoggersMap(logNumber, componentName);

			// Guardar componente loggueado:
			loggedComponent = new LoggedComponent(
				componentName, logger, level, level,
				new AbsoluteDateTime(), logNumber++);
			loggedComponents.put(componentName, loggedComponent);

			// Debug:
			logger.info("***  Log for '" +
				componentName + "' started  ***");
			println("Starting log for '" + componentName + "' with " +
				"logging level '" + level + "'.");

			return loggedComponent.getLogger();
		}
	}

	/**
	 * Obtiene el nombre del componente (clase donde logueamos):
	 * la primera clase de la pila de llamadas distinta de esta.
	 *
	 * @return String. Nombre de la clase donde se obtuvo getLogger.
	 */
	private static String getComponentName() {
		StackTracer tracer = new StackTracer();
		StackTracer.StackTraceElement element;
		String className;
		// The first stack frame whose class is not LogManager is taken as the component. The
		// component is therefore the class that called getLogger, whichever overload it used. If
		// no such frame exists, "unknown" is used.
		while ((element = tracer.getNextStackTraceElement()) != null) {
			className = element.getClassName();
			if (!className.equals(thisClassName)) {
				// first caller outside LogManager:
				return className;
			}
		}
		return UNKNOWN_COMPONENT_NAME;
	}
	/**
	 * Obtiene el logNumber de <code>componentName</code>.
	 *
	 * @param componentName String clase donde se encuentra el log.
	 * @return int el numero de log; UNKNOWN_LOG_NUMBER si el nombre no
	 * es conocido (no tuvo nuca asociado un log).
	 */
	private static int getLogNumber(String componentName) {
		LoggedComponent loggedComponent = (LoggedComponent)
			loggedComponents.get(componentName);
		// null si el componente no tiene un log asociado:
		return loggedComponent == null ?
			UNKNOWN_LOG_NUMBER : loggedComponent.getLogNumber();
	}

	/**
	 * Devuelve el nombre de archivo de log que guarda las entradas para la
	 * clase con el numero de log dado.
	 *
	 * @param logNumber int numero de log con numero <code>logNumber</code>.
	 * @return String nombre del archivo de log para la clase en cuestin.
	 */
	public static String getLogFileName(int logNumber) {
		return logBaseDirName +
			Padder.lpad(logNumber, 6, '0') + ".log";
	}

	/**
	 * Devuelve el nombre de un archivo de log.
	 *
	 * Ya que las librerias de Java para manejo de log no proveen un
	 * medio para obtener el nombre del archivo cuando estas rotan los
	 * logs, se busca el archivo modificado mas recientemente cuyo nombre
	 * empiece con el nombre del log (excluyendo los archivos ".lck");
	 * si no se encuentra ninguno se devuelve el nombre base del log.
	 *
	 * @param logNumber int numero de log de una clase.
	 * @return String nombre del archivo de log para la clase logNumber (semi-asegurado).
	 */
	public static String getFullLogFileName(int logNumber) {
		String fullLogFileName = getLogFileName(logNumber);
	    // Buscar el log mas reciente, dentro de archivos que empiecen
		// con este nombre de archivo.
		String logFileName =
			Padder.lpad(logNumber, 6, '0') +
			".log";
		File dir = new File(logBaseDirName);
		String [] fileNames = dir.list();
		long mostRecentModified  = 0;
		for (int i = 0; i < fileNames.length; i++) {
			String fileName = fileNames[i];
			if (fileName.startsWith(logFileName) &&
					! fileName.endsWith(".lck")) {
				File file = new File(dir, fileName);
				long lastModified = file.lastModified();
				if (lastModified > mostRecentModified) {
					mostRecentModified = lastModified;
					fullLogFileName = file.getAbsolutePath();
				}
			}
		}
		return fullLogFileName;
	}

	/**
	 * Obtiene el nivel de logging por defecto para el componente dado
	 * por <code>componentName</code>. Chequea el nivel en el siguiente
	 * orden:
	 * System property que termina con '.loggingLevel' (establecido
	 * manualmente por lnea de comandos o por cdigo - Ej. properties, etc).
	 * Archivo de configuracion LogManager.properties de este package que
	 * indica nivel por defecto para un componente dado (sin instancia),
	 * asociado al parametro '..loggingLevel' del componente.
	 * Campo estatico 'loggingLevel' de la clase del componente.
	 * En caso de error o de no permitir ninguna de las opciones anteriores
	 * se devuelve el valor por defecto del LogManager: <code>logDefaultLoggingLevel</code>.
	 */
	private static Level getDefaultLoggingLevel(String componentName) {

		Level defaultLoggingLevel = logDefaultLoggingLevel;

		Level level = defaultLoggingLevel;
		// The "unknown" component skips all lookups and takes the manager-wide default.
		if (componentName.equals(UNKNOWN_COMPONENT_NAME)) {
			return level;
		}
		// si fue establecido a nivel de system property como
		// "loggingLevel":
		String loggingLevelName =
			System.getProperty(componentName + "." +
				LOGGING_LEVEL_FIELD_NAME);
		try {
			level = Level.parse(loggingLevelName);
			return level;
		}
		catch (Exception e) {
		}
		// buscar el valor explicitamente establecido en
		// el archivo de configuracion (si hubo)
		level = (Level)defaultClassesLoggingLevel.get(componentName);
		if (level != null) {
			return level;
		}
		// Intentar aqui obteniendo atraves de su campo 'loggingLevel':
		try {
			Class componentClass = Class.forName(componentName);
			Field componentField =
				componentClass.getDeclaredField(LOGGING_LEVEL_FIELD_NAME);
			// The field is read statically with get(null), so it must be a static Level. A
			// non-static or inaccessible field, or any other type, ends in the catch and yields
			// the default.
			level = (Level)componentField.get(null);
			if (level == null) {
				// si el usuario no estableci algun nivel de logging para
				// esta clase, entonces se devuelve el predefinido
				// que ya por defecto se establecio a nivel de
				// controlador de logs (propiedad 'logManager'):
				return defaultLoggingLevel;
			}
			return level;
		}
		catch (Exception e) {
			return defaultLoggingLevel;
		}
	}

	public static void close() {
		// Remover los LogManager tambien remoto que quedan registrados:
		synchronized (logManagers) {
			Iterator logManagersIterator = logManagers.iterator();
			while (logManagersIterator.hasNext()) {
				LogManager logManager = (LogManager)logManagersIterator.next();
				try {
					logManager.closeAllLogs();
				} catch (LogException le) {
				}
				logManagersIterator.remove();
			}
		}

		// cerrar los los logs locales (de la aplicacion):
		synchronized (loggedComponents) {
			Iterator iterator = loggedComponents.values().iterator();
			println("Closing...");
			while (iterator.hasNext()) {
				LoggedComponent loggedComponent =
					(LoggedComponent)iterator.next();
				String componentName = loggedComponent.getName();
				Logger logger = loggedComponent.getLogger();
				// se cierran todos los handlers:
				Handler[] handlers = logger.getHandlers();
				println("    Closing logged component '" + componentName +
					"' ...");
				for (int i = 0; i < handlers.length; i++) {
					Handler handler = handlers[i];
					handler.close();
					logger.removeHandler(handler);
				}
				println("    Logged component '" + componentName +
					"' closed.");
			}
			// Podemos simple y llanamente iniciar un nuevo mapa cola'ndo
			// el anterior:
			loggedComponents = Collections.synchronizedMap(new TreeMap());
			// el handler comun ya cerrado se vuelve a crear en el siguiente getLogger:
			commonFileHandler = null;
			println("Closed.");
		}
	}

	/**
	 * Imprime un String en la salida de LogManager
	 * (si hay un dispositivo de salida configurado).
	 */
	private static void println(String s) {
		if (logOutput != null) {
			logOutput.println("LogManager: " + s);
		}
	}

	private BufferedReader[] readers = new BufferedReader[MAX_OPENED_LOGS];
	private String[] openedComponents = new String[MAX_OPENED_LOGS];
	private String[] openedLogFileNames = new String[MAX_OPENED_LOGS];
	private long[] lastModifiedLogFiles = new long[MAX_OPENED_LOGS];
	private int nHandlers = 0;
	private int nextLogHandler = 0;
	private LogFilter[] logFilters = new LogFilter[MAX_OPENED_LOGS];

	/**
	 * Modo de operacion remota: utiliza un numero de log (proximo)
	 * en vez de una instancia de Logger. Se utiliza este metodo
	 * en este caso solamente.
	 */
	public LogManager() {
	}

	/**
	 * Modo de operacion local: permite cambiar el log basedir
	 * y no crea nuevos loggers. Sin embargo al cambiar estos
	 * parametros no se cierran los handlers de logs ya abiertos.
	 */
	public LogManager(String dirName) throws LogException {
		// Local mode is refused once this JVM has created any logger of its own, and it is also
		// refused while another local instance is active.
		if (loggedComponents.size() > 0) {
			// no se permite utilizar modos remoto y local al
			// mismo tiempo en una sola maquina virtual:
			throw new LogException("Local and remote modes cannot be " +
				"mixed in LogManager.");
		}
		if (localMode) {
			// no se permite utilizar mas de un handler en modo local:
			throw new LogException("Unsupported multiple LogManager " +
				"instances in local mode.");
		}
		setLogBaseDirName(dirName);
		PropertiesLoader loader = new PropertiesLoader();
		Properties properties = null;
		try {
			properties = loader.load(logBaseDirName + LOGGERS_MAP_FILE);
		}
		catch (PropertiesLoaderException ple) {
			throw new LogException("Cannot load '" + LOGGERS_MAP_FILE +
				"' file.");
		}
		// Cargar todos los componentes loggueados. Recordar que los
		// nmeros de log parten en 1, por ende se coloca esta lnea
		// en 'int logNumber = 1;'.
		int logNumber = 1;
		String propertyName = logNumber + "";
		loggedComponents.clear();
		String componentName;
		while ((componentName = properties.getProperty(propertyName)) != null) {
			println("Loading log " + logNumber + " -> " +
				"'" + componentName + "'.");
			LoggedComponent loggedComponent =
				new LoggedComponent(
					componentName, null, null, null, new AbsoluteDateTime(),
					logNumber++);
			loggedComponents.put(componentName, loggedComponent);
			propertyName = logNumber + "";
		}
		// localMode blocks getLogger, setAllLogLevel, setLogLevel and getLogLevel until reset() is
		// called.
		localMode = true;
		synchronized (logManagers) {
			logManagers.add(this);
		}
		println("Running in local mode. Restrictions are applied.");
	}

	/**
	 * Volver a reajustar el modo a no-local, el original.
	 */
	public void reset() {
		// reset clears the registry even though it was filled from the map file. Only this
		// instance's sessions are closed, but the instance stays in logManagers until close().
		if (localMode) {
			try {
				// make sure all remote opened logs sessions also are closed:
				closeAllLogs();
			} catch (LogException e) {
			}
			loggedComponents.clear();
			// restaurar el directorio base original:
			logBaseDirName = backupLogBaseDirName;
			localMode = false;
			println("Resetting to normal mode. " +
				"No restrictions are applied.");
		}
	}

	/**
	 * Devuelve un arreglo con los componentes loggueados actualmente.
	 */
	@Override
	public LoggedComponent[] getLoggedComponents() throws LogException {
		synchronized (loggedComponents) {
			// Siempre creara un arreglo distinto, no estar devolviendo
			// en caliente un recurso crtico como loggedComponents:
			int nLoggedComponents = loggedComponents.size();
			// The snapshot is taken while holding the map's lock, so its size and contents cannot
			// change during the copy.
			LoggedComponent[] results = new LoggedComponent[nLoggedComponents];
			Iterator iterator = loggedComponents.values().iterator();
			int i = 0;
			while (iterator.hasNext()) {
				LoggedComponent loggedComponent = (LoggedComponent)iterator.next();
				// duplicar el objeto para devolver objetos inmutables
				// En se caso se setea el logger en null para no
				// intentar serializar el log:
				results[i] = new LoggedComponent(loggedComponent);
				results[i++].setLogger(null);
			}
			return results;
		}
	}

	/**
	 * Abre el log comun de aplicacion.
	 *
	 * @return int Manejador temporal de log, también llamado
	 * 'sesión de log'.
	 * @throws LogException En caso de error se lanza esta excepción.
	 */
	@Override
	public int openLog() throws LogException {
		return openLog(null);
	}

	/**
	 * Abre un archivo de log para el componente/clase dada(o) por
	 * 'componentName'. Crea una session de log en este controlador (gestor),
	 * asociado a esta clase (componente)
	 *
	 * @param 'componentName' String especifica clase deseada.
	 * @return Entero que identifica a la session asociada. Se utiliza luego
	 * para algn otro trabajo sobre el archivo de log de esa clase.
	 * @throws Si no se encuentra el archivo de log de la clase correspondiente
	 * a 'componentName', o si el controlador (gestor) de logs remotos ya tiene
	 * el mximo numero de session activas, o si se produce algn otro error se
	 * lanza esta excepcin.
	 */
	@Override
	public int openLog(String componentName) throws LogException {
		int logHandler = 0;
		// A null componentName maps to log number 0, the common application log, which is never
		// registered in loggedComponents.
		int logNumber = componentName == null ?
			// sin componente se abre el log comun de aplicacion:
			LogManager.COMMON_APPLICATION_LOG :
			getLogNumber(componentName);
		if (logNumber == UNKNOWN_LOG_NUMBER) {
			throw new LogException("Unknown component '" +
				componentName + "'.");
		}
		// The file resolved here is the most recently modified file of the group at open time. A
		// later rotation does not move this reader; reOpenLog is what picks up the new file.
		String logFileName = LogManager.getFullLogFileName(logNumber);
		// limite de manejadores abiertos por instancia de LogManager:
		if (nHandlers == readers.length) {
			throw new LogException("Too many opened logged components.");
		}
		// se conoce que existe al menos un indice que no tiene handler
		// asignado: es un bloque libre, y es utilizado circularmente
		// para los movimientos de asignacion de manejadores de log:
		for (logHandler = nextLogHandler;
				readers[logHandler] != null;
				logHandler = (logHandler + 1) % readers.length) {
		}
		try {
			readers[logHandler] = new BufferedReader(new FileReader(
				logFileName));
			openedComponents[logHandler] = componentName;
			openedLogFileNames[logHandler] = logFileName;
			lastModifiedLogFiles[logHandler] = lastModified(
				logFileName);
			logFilters[logHandler] = LogFilter.ALL;
			// nextLogHandler advances by one from its previous value, not from the slot actually
			// chosen. The next search can therefore begin at an occupied slot and move forward
			// past it.
			nextLogHandler = (nextLogHandler+1) % readers.length;
			nHandlers++;
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new LogException("Cannot open log file for " +
				"component  '" + componentName + "'.");
		}
		return logHandler;
	}

	/**
	 * Reabre el log referenciado por el manejador 'logHandler'.
	 * Si el log no ha cambiado no se tiene problema alguno (NO
	 * SE levanta una excepcin), y se devuelve el manejador
	 * de log como entrada.
	 * Si se produce un error mientras se reabre, s se lanza
	 * una excepcin de log.
	 *
	 * El nuevo 'logHandler' puede no ser el mismo que el de entrada,
	 * aunque generalmente podramos suponer lo mismo.
	 */
	@Override
	public int reOpenLog(int logHandler) throws LogException {
		checkLogHandler(logHandler);
		String logFileName = openedLogFileNames[logHandler];
		long lastLastModified = lastModifiedLogFiles[logHandler];
		long lastModified = lastModified(logFileName);
		// When the ".1" file's timestamp is unchanged, the current reader is kept, along with its
		// read position and its filter.
		if (lastLastModified == lastModified) {
			return logHandler;
		}
		else {
			String componentName = openedComponents[logHandler];
			// Reopening closes the session and opens a new one for the same component. The handle
			// can change, and the filter is reset to LogFilter.ALL.
			closeLog(logHandler);
			return openLog(componentName);
		}
	}

	/**
	 * Returns the modification time of the sibling file named "<base>.1", not of logFileName
	 * itself. For example, "logs/000007.log" is checked as "logs/000007.1". This value is compared
	 * in reOpenLog to detect that the rotated group changed. If that file does not exist,
	 * File.lastModified gives 0.
	 */
	private long lastModified(String logFileName) {
		// Generar el nombre del siguiente archivo, y de alli
		// obtener su hora de modificacion, que en realidad
		// es la maxima para el grupo.
		// Como log base es nombre.log, su siguiente archivo
		// (con ms entradas, y max hora de modificacion)
		// es "nombre.1"
		int index = logFileName.lastIndexOf(".");
		String nextLogFileName =
			logFileName.substring(0, index) + ".1";
		File nextLogFile = new File(nextLogFileName);
		return nextLogFile.lastModified();
	}

	/**
	 * A handle is valid only while its slot holds a reader. A closed handle or an out-of-range
	 * index is rejected here.
	 */
	private void checkLogHandler(int logHandler) throws LogException {
		if (logHandler >= 0 && logHandler < readers.length &&
				readers[logHandler] != null) {
			return;
		}
		throw new LogException("Invalid log handler " + logHandler + ".");
	}


	/**
	 * Cierra el manejador de log asociado con 'logHandler'.
	 */
	@Override
	public void closeLog(int logHandler) throws LogException {
		checkLogHandler(logHandler);
		try {
			readers[logHandler].close();

			readers[logHandler] = null;
			openedComponents[logHandler] = null;
			openedLogFileNames[logHandler] = null;
			lastModifiedLogFiles[logHandler] = 0;
			logFilters[logHandler] = null;
			nHandlers--;
		}
		catch (IOException e) {
			// The slot stays occupied when the reader cannot be closed, so the handle is still
			// valid and nHandlers is unchanged.
			throw new LogException("Log handler " + logHandler +
				" cannot be closed.");
		}
	}

	/**
	 * Cierra todos los log handlers asignados por esta instancia de
	 * log manager.
	 */
	@Override
	public void closeAllLogs() throws LogException {
		// Unlike closeLog, a reader that fails to close is still released, and both counters are
		// reset to zero.
		for (int handler = 0; handler < readers.length; handler++) {
			if (readers[handler] != null) {
				try {
					readers[handler].close();
				} catch (IOException ioe) {
					// se ignora: el manejador se libera igualmente
				}
				readers[handler] = null;
				openedComponents[handler] = null;
				logFilters[handler] = null;
			}
		}
		nHandlers = 0;
		nextLogHandler = 0;
	}

	/**
	 * Establece el nivel de logging de todos los componentes
	 * loggueados al nivel dado.
	 *
	 * @param level Level nuevo nivel de logging de todos los
	 * logueados; los niveles especificados deben ser de tipo Level
	 * (estándar de la librera de log).
	 *
	 * @throws LogException si el LogManager fue utilizado en modo
	 * local (con restricciones).
	 *
	 */
	@Override
	public void setAllLogLevel(Level level) throws LogException {
		if (localMode) {
			throw new LogException("Unsupported operation in local mode.");
		}
		synchronized (loggedComponents) {
			Iterator components = loggedComponents.values().iterator();
			while (components.hasNext()) {
				LoggedComponent loggedComponent = (LoggedComponent)
					components.next();
				Logger logger = loggedComponent.getLogger();
				Level currentLevel = logger.getLevel();
				// Levels are compared by identity, which skips a logger already at the same Level
				// instance. Only changed loggers are logged and updated.
				if (currentLevel == level) {
					// if the level is the same, do nothing:
					continue;
				}
				println("Logging level changed from '" + currentLevel + "' " +
					"to '" + level + "' " + "for component '" +
					loggedComponent.getName() + "'");
				logger.setLevel(level);
				loggedComponent.setCurrentLogLevel(level);
			}
		}
	}

	/**
	 * Establece el nivel de logging del componente asociado al
	 * manejador de logs 'logHandler' al nivel dado.
	 *
	 * @param logHandler int manejador de log previamente abierto.
	 * @param level Level nuevo nivel para el log de la clase dada.
	 *
	 * @throws LogException si el LogManager fue utilizado en modo
	 * local (con restricciones).
	 */
	@Override
	public void setLogLevel(int logHandler, Level level) throws LogException {
		if (localMode) {
			throw new LogException("Unsupported operation in local mode.");
		}
		// A null level is ignored without validating the handle.
		if (level == null) {
			return;
		}
		checkLogHandler(logHandler);
		// Sessions on the common log have a null component name, which is not in the registry, so
		// level operations on them are refused.
		LoggedComponent loggedComponent = (LoggedComponent)loggedComponents.get(
			openedComponents[logHandler]);
		if (loggedComponent == null) {
			throw new LogException("Operation not permitted for " +
				"log handler '" + logHandler + "'.");
		}
		Logger logger = loggedComponent.getLogger();
		Level currentLevel = logger.getLevel();
		if (currentLevel == level) {
			// if the level is the same, do nothing:
			return;
		}
		println("Logging level changed from '" + currentLevel + "' " +
			"to '" + level + "' " + "for component '" +
			loggedComponent.getName() + "'");
		logger.setLevel(level);
		loggedComponent.setCurrentLogLevel(level);
	}

	@Override
	public Level getLogLevel(int logHandler) throws LogException {
		if (localMode) {
			throw new LogException("Unsupported operation in local mode.");
		}
		checkLogHandler(logHandler);
		LoggedComponent loggedComponent = (LoggedComponent)loggedComponents.get(
			openedComponents[logHandler]);
		if (loggedComponent == null) {
			throw new LogException("Operation not permitted for " +
				"log handler '" + logHandler + "'.");
		}
		Logger logger = loggedComponent.getLogger();
		return logger.getLevel();
	}

	@Override
	public void setLogFilter(int logHandler, LogFilter filter) throws LogException {
		checkLogHandler(logHandler);
		// A null filter stands for LogFilter.ALL. Patterns are compiled before the filter is
		// stored, so an invalid expression leaves the previous filter in place.
		if (filter == null) {
			filter = LogFilter.ALL;
		}
		try {
			filter.preparePatterns();
		} catch (PatternSyntaxException pe) {
			throw new LogException(pe.getMessage());
		}
		logFilters[logHandler] = filter;
	}

	@Override
	public LogFilter getLogFilter(int logHandler) throws LogException {
		checkLogHandler(logHandler);
		return logFilters[logHandler];
	}

	/**
	 * Devuelve las entradas del archivo actualmente
	 * utilizado por el manejador 'logHandler', aplicando el filtro
	 * asociado a ese manejador. Una coleccion de tamaño nulo significa que
	 * no hay registros (`EOF).
	 */
	@Override
	public LogRecord[] readLog(int logHandler)
			throws LogException {

		checkLogHandler(logHandler);

		List logRecords = new LinkedList();
		BufferedReader reader = readers[logHandler];
		LogFilter logFilter = logFilters[logHandler];
		String line;
		try {
			// Reading starts where the previous call stopped and runs to the current end of file.
			// An empty array means nothing new was written since then. Each line is parsed by
			// LineFormatter, the format this class writes with.
			while ((line = reader.readLine()) != null) {
				LogRecord logRecord = LineFormatter.parseLogRecord(line);
				// The filter is read once per call, so a filter set during a read applies from the
				// next call.
				if (logFilter.select(logRecord)) {
					logRecords.add(logRecord);
				}
			}
		} catch (IOException e) {
			throw new LogException("Cannot read from log handler '" +
				logHandler + "'.", e);
		}
		if (logRecords.size() == 0) {
			return new LogRecord[0];
		} else {
			return (LogRecord[])logRecords.toArray(new LogRecord[0]);
		}
	}

}
