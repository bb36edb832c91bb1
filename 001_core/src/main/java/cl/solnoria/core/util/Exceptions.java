package cl.solnoria.core.util;

public class Exceptions {

	public static String getCauses(Throwable t)
	{
		String causes = "";

		String m = null;
		Throwable _t = t;
		while(_t.getCause() instanceof Throwable) {
			Throwable cause = _t.getCause();
			if((m = cause.getMessage()) != null) {
				causes += "[" + m + "] ";
			}
			_t = cause;
		}
		return causes.trim();
	}
}
