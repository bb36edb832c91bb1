/*
 * Declares a logging contract with seven severity levels as string constants, one method per
 * level, and generic log methods that take a level with text or an object, optionally adding a
 * message number and an indent.
 */
package cl.solnoria.core.util;

public interface Logger {
	public static final String FINEST			= "FINEST"; // mas bajo
	public static final String FINER			= "FINER";
	public static final String FINE				= "FINE";
	public static final String CONFIG			= "CONFIG";
	public static final String INFO				= "INFO";
	public static final String WARNING			= "WARNING";
	public static final String SEVERE			= "SEVERE"; // mas alto

	public void finest(String messageText);

	public void finer(String messageText);

	public void fine(String messageText);

	public void config(String messageText);

	public void info(String messageText);

	public void warning(String messageText);

	public void severe(String messageText);

	/**
	 * The level is a plain String, so nothing here limits it to the seven constants above.
	 */
	public void log(String level, String messageText);

	public void log(String level, Object object);

	public void log(String level, int msgNumber, Object object);

	public void log(String level, int msgNumber, Object object, String indent);

	public void log(String level, Object object, String indent);
	
	public void close();
}
