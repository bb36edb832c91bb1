package cl.solnoria.core.util;

/**
 * Implementation of Parser using the standard wrapper classes.
 */
public class SimpleParser implements Parser {
	/**
	 * Throws NumberFormatException for empty or non-numeric text, which Range turns into
	 * IllegalArgumentException.
	 */
	public int parseInt(String s) {
		return Integer.parseInt(s);
	}
	public long parseLong(String s) {
		return Long.parseLong(s);
	}
	public float parseFloat(String s) {
		return Float.parseFloat(s);
	}
	public double parseDouble(String s) {
		return Double.parseDouble(s);
	}
}
