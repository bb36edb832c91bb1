/*
 * Joins the non-null messages of t's cause chain as "[msg]" pieces separated by spaces; t's own
 * message is left out, so an exception without a cause gives an empty string.
 */
package cl.solnoria.core.util;

public class Exceptions {

	public static String getCauses(Throwable t)
	{
		String causes = "";

		String message = null;
		Throwable current = t;
		while(current.getCause() instanceof Throwable) {
			Throwable cause = current.getCause();
			if((message = cause.getMessage()) != null) {
				causes += "[" + message + "] ";
			}
			current = cause;
		}
		return causes.trim();
	}
}
