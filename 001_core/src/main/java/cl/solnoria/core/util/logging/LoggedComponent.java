/*
 * Holds one component's logging state: its name, the java.util.logging Logger it writes to, its
 * starting and current levels, when it started, and a log number. Both constructors set every
 * field, and setters exist only for the logger and the current level.
 */
package cl.solnoria.core.util.logging;

import cl.solnoria.core.util.AbsoluteDate;
import cl.solnoria.core.util.AbsoluteDateTime;
import cl.solnoria.core.util.AbsoluteTime;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggedComponent implements Serializable {
	private static final long serialVersionUID = 8244457423532654869L;

	String name;
	Logger logger;
	/**
	 * The initial level stays as given, so it can still be read after setCurrentLogLevel changes
	 * the current one.
	 */
	Level initialLogLevel, currentLogLevel;
	AbsoluteDateTime startDateTime;
	int logNumber;
	
	public LoggedComponent
		( String name, Logger logger, Level initialLogLevel,
			 Level currentLogLevel, AbsoluteDateTime startDateTime,
			 int logNumber ) {
		this.name = name;
		this.logger = logger;
		this.initialLogLevel = initialLogLevel;
		this.currentLogLevel = currentLogLevel;
		this.startDateTime = startDateTime;
		this.logNumber = logNumber;
		}

	/**
	 * Copies field by field, so the copy shares the same Logger and start date-time objects as the
	 * source.
	 */
	public LoggedComponent( LoggedComponent loggedComponent ) {
		this.name = loggedComponent.name;
		this.logger = loggedComponent.logger;
		this.initialLogLevel = loggedComponent.initialLogLevel;
		this.currentLogLevel = loggedComponent.currentLogLevel;
		this.startDateTime = loggedComponent.startDateTime;
		this.logNumber = loggedComponent.logNumber;
		}

	public String getName () { return name; }

	public void setLogger( Logger logger ) { this.logger = logger; }
	public Logger getLogger() { return logger; }

	public Level getInitialLogLevel() { return initialLogLevel; }
	
	public void setCurrentLogLevel( Level newLogLevel ) {
		currentLogLevel = newLogLevel;
		}

	public Level getCurrentLogLevel() { return currentLogLevel; }

	/**
	 * Both start getters throw NullPointerException if the start date-time was null.
	 */
	public AbsoluteDate getStartDate () {
		return startDateTime.getAbsoluteDate();
		}
	public AbsoluteTime getStartTime () {
		return startDateTime.getAbsoluteTime();
		}
	
	public int getLogNumber () { return logNumber; }

	}
