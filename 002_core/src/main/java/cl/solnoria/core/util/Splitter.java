package cl.solnoria.core.util;

import java.util.Vector;

/**
 * Splits delimited strings while keeping empty fields.
 * <p>
 * Unlike <code>java.util.StringTokenizer</code>, empty fields between
 * delimiters are kept: <code>userId:::lastlogin</code> yields four fields
 * (userId, two empty ones and lastlogin).
 */
public class Splitter {

	/**
	 * This Splitter will divide the String (first argument) in many pieces, in
	 * relation of the point given in the second argument.
	 * 
	 * @param s
	 *            The chain to divide
	 * @param token
	 *            character whereby the chain must break
	 */
	public static String[] split(String s, char token) {
		Vector tokens = new Vector();
		String field;
		int offset = 0;
		int ix = 0;
		// Searching from offset keeps adjacent delimiters as empty fields; a null s throws
		// NullPointerException.
		while ((ix = s.indexOf(token, offset)) >= 0) {

			field = s.substring(offset, ix);
			tokens.addElement(field);
			offset = ix + 1; // Saltar token
		}

		// The trailing text after the last delimiter is always added, so n delimiters give n+1
		// fields; an empty input or a trailing delimiter yields a final empty field.
		tokens.addElement(s.substring(offset)); // resto

		String[] aTokens = new String[tokens.size()];

		for (int i = 0; i < aTokens.length; i++) {
			aTokens[i] = (String) tokens.elementAt(i);
		}

		return aTokens;
	}

}
