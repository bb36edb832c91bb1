package cl.solnoria.core.util.logging;

import java.io.Serializable;
import java.util.logging.Level;

/**
 * Public interface to the logging capabilities.
 *
 */

public interface LogService extends Serializable {

	/**
	 * Retrieves an array representing the logged components in the system.
	 * @return LoggedComponent[] loggedComponents
	 */
	public LoggedComponent[] getLoggedComponents() throws LogException;
	
	/**
	 * Opens the common log and returns a log handler.
	 * @return int logHandler
	 */
	public int openLog() throws LogException;

	/**
	 * Opens a log for component 'componentName' and returns a log handler.
	 * Use null componentName for common opening log. 
	 * @param componentName
	 * @return int logHandler
	 */
	public int openLog(String componentName) throws LogException;

	/**
	 * Reopens a 'logHandler' when logging has changed since 'logHandler' creation.
	 * It returns the logHandler value.
	 * @param int logHandler 
	 * @return int logHandler
	 */
	public int reOpenLog(int logHandler) throws LogException;

	/**
	 * Closes the log opened as 'logHandler'.
	 * @param int logHandler
	 */
	public void closeLog(int logHandler) throws LogException;

	
	/**
	 * Closes all the logs opened before.
	 */
	public void closeAllLogs()throws LogException;

	/**
	 * Set the logging level for all the log Components at run-time.
	 * @param  Level logLevel
	 */
	public void setAllLogLevel(Level logLevel)throws LogException;

	/**
	 * Set the logging level at run-time.
	 * @param  int   logHandler to apply the logLevel to
	 * @param  Level logLevel
	 */
	public void setLogLevel(int logHandler, Level logLevel) throws LogException;
	/**
	 * Returns the logging level at for this log.
	 * @param int logHandler
	 * @return current LogLevel
	 */
	public Level getLogLevel(int logHandler) throws LogException;

	/**
	 * Sets the filtering for the given log handler
	 * @param int logHandler
	 * @param LogFilter object  (null indicates all entries should be returned)
	 */
	public void setLogFilter (int logHandler, LogFilter filter) throws LogException;

	/**
	 * Returns the filter for this log handler
	 * @param int logHandler
	 * @return LogFilter object
	 */
	public LogFilter getLogFilter (int logHandler) throws LogException;

	/**
	 * Reads the next records from the log file
	 * @param int logHandler to read from
	 * @return LogRecord[] logRecords
	 */
	public LogRecord[] readLog(int logHandler) throws LogException;

}
