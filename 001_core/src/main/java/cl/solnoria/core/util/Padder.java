package cl.solnoria.core.util;

import java.text.DecimalFormat;

/**
 * String padder.
 */
public class Padder {

	/**
	 * Private constructor: the class holds only static helpers and is never instantiated.
	 */
	private Padder () {
	}
	
    /**
     * Pad the argument string at left side (it is, aligned to the right)
	 * with as much blanks as needed to reach the receiving field size.
	 * Returns argument string truncated to 'width' if already is bigger than it.
	 * 
     * @param number number to pad.
     * @param width the field size.
     * @return the padded string.
     */
    public static String lpad(int number, int width) {
		// The int is turned into its decimal text first, so a negative value keeps its '-' and
		// counts toward the width.
		return lpad(number + "", width);
	}

	/**
	 * Pad at left with blanks.
     * 
     * @param number number to pad.
	 * @param width the field size.
	 * @return the padded string.
     */
	public static String lpad(long number, int width) {
		return lpad(number + "", width);
	}

	/**
	 * Pad at left with blanks.
	 * 
     * @param s the string to pad.
	 * @param width the field size.
	 * @return the padded string.
     */
	public static String lpad(final String s, final int width) {
        return lpad(s, width, ' ');
    }

	/**
	 * Pad at left with a given character.
     * 
     * @param number number to pad.
	 * @param width the field size.
	 * @param ch the padding character.
	 * @return the padded string.
     */
	public static String lpad(int number, int width, char ch) {
		return lpad(number + "", width, ch);
	}

	/**
	 * Pad at left with a given character.
     * 
     * @param number number to pad.
	 * @param width the field size.
	 * @param ch the padding character.
	 * @return the padded string.
     */
	public static String lpad(long number, int width, char ch) {
		return lpad(number + "", width, ch);
	}

	/**
	 * Pad at left with a given character.
     * 
     * @param s the string to pad.
	 * @param width the field size.
	 * @param ch the padding character.
	 * @return the padded string.
     */
	public static String lpad(final String s, final int width, char ch) {
		// Delegates to pad with side true, meaning the fill characters go in front of the text.
		return pad(s, width, ch, true);
    }

	/**
	 * Pad at right with blanks.
     * 
     * @param number number to pad.
	 * @param width the field size.
	 * @return the padded string.
     */
    public static String rpad(int number, int width) {
		return rpad(number + "", width);
	}

	/**
	 * Pad at right with blanks.
     * 
     * @param number number to pad.
	 * @param width the field size.
	 * @return the padded string.
     */
	public static String rpad(long number, int width) {
		return rpad(number + "", width);
	}

	/**
	 * Pad at right with blanks.
     * 
     * @param s the string to pad.
	 * @param width the field size.
	 * @return the padded string.
     */
	public static String rpad(final String s, final int width) {
        return rpad(s, width, ' ');
    }

	/**
	 * Pad at right with a given character.
     * 
     * @param number number to pad.
	 * @param width the field size.
	 * @param ch the padding character.
	 * @return the padded string.
     */
	public static String rpad(int number, int width, char ch) {
		return rpad(number + "", width, ch);
	}

	/**
	 * Pad at right with a given character.
     * 
     * @param number number to pad.
	 * @param width the field size.
	 * @param ch the padding character.
	 * @return the padded string.
     */
	public static String rpad(long number, int width, char ch) {
		return rpad(number + "", width, ch);
	}

	/**
	 * Pad at right with a given character.
     * 
     * @param s the string to pad.
	 * @param width the field size.
	 * @param ch the padding character.
	 * @return the padded string.
     */
	public static String rpad(final String s, final int width, char ch) {
		// Delegates to pad with side false, meaning the fill characters go after the text.
		return pad(s, width, ch, false);
    }

	/**
	 * Pad with a given character.
     * 
     * @param s the string to pad.
	 * @param width the field size.
	 * @param ch the padding character.
	 * @param side to indicate whether 'left' pad or 'right' pad.
	 * @return the padded string.
     */
	public static String pad(final String s, final int width, char ch, boolean side) {
        // Core string padder. A null string throws on s.length(). A string already at or above
        // width is cut to its first width characters, so a right-aligned number loses its low
        // digits; for example, "12345" with width 3 gives "123".
        String str;

		if (s.length () < width) {
			// The fill buffer only collects width minus length characters; the capacity given is
			// just a starting size.
			StringBuffer strzeros = new StringBuffer (s.length());
			for (int i = s.length(); i < width; i++)
				strzeros.append(ch);
			// side true puts the fill before the text (right alignment); side false puts it after
			// (left alignment).
			if (side) {
				str = strzeros.toString() + s;
			} else {
				str = s + strzeros.toString();
			}
		} else {
			// When the length equals width this returns the text unchanged. A negative width makes
			// substring throw.
			str = s.substring(0 , width);
		}
        return str;
    }

	/**
     * Pad the argument decimal number at left side (it is, aligned to the right)
	 * with as much blanks at left as needed to reach the receiving field size.
	 * It truncates digits after decimal dot if it length is bigger than 'nDecimals'.
	 * 
	 * @param number the decimal number to left pad.
	 * @param width the field size.
	 * @param nDecimals the number of digits after decimal dot.
	 * @return the padded string.
	 */
	public static String lpad(double number, final int width, final int nDecimals) {
		return lpad(number, width, nDecimals, false, ' ');
	}

	/**
     * Pad the argument decimal number at left side (it is, aligned to the right)
	 * with as much padding characters at left as needed to reach the receiving field size.
	 * It truncates digits after decimal dot if it length is bigger than 'nDecimals'.
	 * 
	 * @param number the decimal number to left pad.
	 * @param width the field size.
	 * @param nDecimals the number of digits after decimal dot.
	 * @param notDecimalDot whether the decimal dot is left out.
	 * @param padder the padding character.
	 * @return the padded string.
	 */
	public static String lpad(double number, final int width, final int nDecimals, boolean notDecimalDot, final char padder) {
		return pad(number, width, nDecimals, true, notDecimalDot, padder);
	}
	
	/**
     * Pad the argument decimal number at right side with as much blanks
	 * as needed to reach the receiving field size.
	 * It truncates digits after decimal dot if it length is bigger than 'nDecimals'.
	 * 
	 * @param number the decimal number to right pad.
	 * @param width the field size.
	 * @param nDecimals the number of decimals included in decimal part.
	 * @return the padded string.
	 */
	public static String rpad(double number, int width, int nDecimals) {
		return rpad(number, width, nDecimals, false, ' ');
	}
	
	/**
     * Pad the argument decimal number at right side (it is, aligned to the left)
	 * with as much padding characters at right as needed to reach the receiving field size.
	 * It truncates digits after decimal dot if it length is bigger than 'nDecimals'.
	 * 
	 * @param number the decimal number to right pad.
	 * @param width the field size.
	 * @param nDecimals the number of digits after decimal dot.
	 * @param notDecimalDot whether the decimal dot is left out.
	 * @param padder the padding character.
	 * @return the padded string.
	 */
	public static String rpad(double number, final int width, final int nDecimals, boolean notDecimalDot, final char padder) {
		return pad(number, width, nDecimals, false, notDecimalDot, padder);
	}
	
	/**
     * Pad the argument decimal number with as much padding characters at given side
	 * as needed to reach the receiving field size. It truncates digits after decimal dot
	 * if its length is bigger than 'nDecimals'.
	 * 
	 * @param number the decimal number to pad.
	 * @param width the field size.
	 * @param nDecimals the number of digits after decimal dot.
	 * @param side to indicate whether 'left' pad or 'right' pad.
	 * @param notDecimalDot whether the decimal dot is left out.
	 * @param padder the padding character.
	 * @return the padded string.
	 */
	public static String pad(double number, final int width, final int nDecimals, boolean side, boolean notDecimalDot, final char padder) {
		// The sign is taken off before formatting so that zero fill can go between the '-' and the
		// digits.
		boolean negative = number < 0;
		// toString always yields a '.' here, because Double.toString output and its expanded
		// scientific form both contain one. That makes indexOf below non-negative.
		String str = Padder.toString(Math.abs(number), nDecimals);
		int i = str.indexOf('.');
		String ui = str.substring(0, i);
		String ud = str.substring(i + 1);
		// Pads the decimals to nDecimals with zeros. For nDecimals 0 this gives an empty fraction,
		// so the result ends in a bare "." unless notDecimalDot is set.
		ud = Padder.rpad(ud, nDecimals, '0');

		if (notDecimalDot) {
			// With no dot, 12.5 at two decimals becomes "1250", an implied-decimal field.
			str = ui + ud;
		} else {
			str = ui + "." + ud;
		}
		if (negative) {
			// With zero fill the '-' is kept outside the field and one column is reserved for it.
			// For example, -3.5 at width 6 with one decimal gives "-003.5".
			if (padder == '0') {
				return "-" + Padder.pad(str, width - 1, '0', side);
			} else {
				// With any fill other than '0', the sign stays next to the digits and blanks are
				// always used, ignoring the given padder.
				return Padder.pad("-" + str, width, ' ', side);
			}
		} else {
			return Padder.pad(str, width, padder, side);
		}
	}
	
	/**
	 * Returns an String with the integer part of the argument
	 * with its digits separated each three (or less) by default
	 * separator '.' (dot).
	 * 
	 * @param number the integer to convert in String.
	 * @return the number in readable format as String.
	 */
	public static String padSeparators(int number) {
		return padSeparators((long) number, '.');
	}

	/**
	 * Returns an String with the integer part of the argument
	 * with its digits separated each three (or less) by the given
	 * separator.
	 * 
	 * @param number the integer to convert in String.
	 * @param separator the separator character.
	 * @return the number in readable format as String.
	 */
	public static String padSeparators(int number, char separator) {
		return padSeparators((long) number, separator);
	}

	/**
	 * Returns an String with the integer part of the argument
	 * with its digits separated each three (or less) by default
	 * separator '.' (dot).
	 * 
	 * @param number the integer to convert in String.
	 * @return the number in readable format as String.
	 */
	public static String padSeparators(long number) {
		return padSeparators(number, '.');
	}
	
	/**
	 * Returns an String with the integer part of the argument
	 * with its digits separated each three (or less) by the given
	 * separator.
	 * 
	 * @param number the number to convert to String.
	 * @param separator the separator character.
	 * @return the number in readable format as String.
	 */
	public static String padSeparators(long number, char separator) {
		// Zero is handled up front because the loop below would not run and would return an empty
		// string.
		if (number == 0) 
			return "0";

		String out = "";
		// Math.abs(Long.MIN_VALUE) stays negative, so for that value the loop sees negative
		// remainders.
		long remaining = Math.abs(number);
		DecimalFormat df = new DecimalFormat("000");

		while (remaining != 0) {
			// Groups are built from the lowest three digits upward and prepended, so the separator
			// goes in front of each group except the first one built.
			long group = remaining % 1000;
			if (out.length() > 0)
				out = separator + out;

			// Inner groups are zero-filled to three digits, while the leading group is not. For
			// example, 1002003 gives "1.002.003".
			if ((remaining = remaining / 1000) > 0) {
				out = df.format(group) + out;
			} else {
				out = group + out;
			}
		}

		if (number >= 0)
			return out;
		else
			return "-" + out;
	}
	
	/**
	 * Returns a String, aligning to the right the integer
	 * argument separated as specified by <code>padSeparators</code> method.
	 * The constructed string is also padded at left with as much blanks 
	 * as needed to reach the given length.
	 * 
	 * @param number the integer to be included in output string.
	 * @param width the field size.
	 * @return the number in readable format as String.
	 */
	public static String lpadSeparators(int number, int width) {
		return lpadSeparators(number, width, ' ');
	}
	
	/**
	 * Returns a String, aligning to the right the integer 
	 * argument separated as specified by <code>padSeparators</code> method.
	 * The constructed string is also padded at left with as much padding
	 * characters as needed to reach the given length.
	 * 
	 * @param number the integer to be included in output string.
	 * @param width the field size.
	 * @param ch the padding character.
	 * @return the number in readable format as String.
	 */
	public static String lpadSeparators(int number, int width, char ch) {
		// The separated text is padded and, like any lpad, cut to width if it is longer.
		return Padder.lpad(Padder.padSeparators(number), width, ch);
	}

	/**
	 * Returns a String, aligning to the right the integer
	 * argument separated as specified by <code>padSeparators</code> method.
	 * The constructed string is also padded at left with as much blanks
	 * as needed to reach the given length.
	 * 
	 * @param number the integer to be included in output string.
	 * @param width the field size.
	 * @return the number in readable format as String.
	 */
	public static String lpadSeparators(long number, int width) {
		return lpadSeparators(number, width, ' ');
	}
	
	/**
	 * Returns a String, aligning to the right the integer
	 * argument separated as specified by <code>padSeparators</code> method.
	 * The constructed string is also padded at left with as much padding
	 * characters as needed to reach the given length.
	 * 
	 * @param number the integer to be included in output string.
	 * @param width the field size.
	 * @param ch the padding character.
	 * @return the number in readable format as String.
	 */
	public static String lpadSeparators(long number, int width, char ch) {
		return Padder.lpad(Padder.padSeparators(number), width, ch);
	}
	
	/**
	 * Returns a String, aligning to the right the floating point.
	 * and double argument separated as specified by <code>padSeparators</code>
	 * method. The constructed string is also padded at left with as much blanks
	 * as needed to reach the given length. Parts, before and after a decimal dot ('.') 
	 * are separated by a comma (',').
	 * 
	 * @param number the number to be included in output string.
	 * @param width the field size.
	 * @param nDecimals the number of decimals included in decimal part
	 * @return the number in readable format as String.
	 * 
	 * @see Padder#padSeparators
	 */
	public static String lpadSeparators(double number, int width, int nDecimals) {
		// The integer part is grouped with '.' and padded to width on its own; the ',' and
		// decimals are appended after it, so the whole result is wider than width.
		return Padder.formattedFP(toString(number, nDecimals), width, nDecimals);  
	}
	
	/**
	 * Returns a String, aligning to the right the floating point.
	 * and double argument separated as specified by <code>padSeparators</code>
	 * method. The constructed string is also padded at left with as much blanks
	 * as needed to reach the given length. Parts, before and after a decimal dot ('.') 
	 * are separated by a comma (',').
	 * 
	 * @param number the number to be included in output string.
	 * @param width the field size.
	 * @param nDecimals the number of decimals included in decimal part
	 * @return the number in readable format as String.
	 * 
	 * @see Padder#padSeparators
	 */
	public static String lpadSeparators(float number, int width, int nDecimals) {
		return Padder.formattedFP(toString(number, nDecimals), width, nDecimals);
	}
	
	/**
	 * Returns an empty String if 'n' is zero. Otherwise, 
	 * return a String with as much '0' characters as given 'n' argument.
	 * 
	 * @param n the number of zeroes to include in output string.
	 * @return the zeroed String.
	 */
	public static String zeroes(int n) {
		// A zero or negative n returns the empty string.
		String str = "";
		for (int i = 0; i < n; i++)
			str += "0";
		return str;
	}
	
	/**
	 * Returns a string representation of float argument with 'nDecimals' fixed
	 * number of decimal digits. There are added or truncated decimals if
	 * argument have other than 'nDecimals' decimal digits.
	 * 
	 * @param number the float to convert to String.
	 * @param nDecimals the number of decimal digit for given argument.
	 * @return the String representation of float argument.
	 */
	public static String toString(float number, int nDecimals) {
		boolean negative = number < 0;
		// Float.toString uses the float's own shortest digits, which can differ from widening the
		// value to double.
		return toString(Float.toString(Math.abs(number)), negative, nDecimals);
	}
	
	/**
	 * Returns a string representation of double argument with 'nDecimals' fixed
	 * number of decimal digits. There are added or truncated decimals if
	 * argument have other than 'nDecimals' decimal digits.
	 * 
	 * @param number the double to convert to String.
	 * @param nDecimals the number of decimal digit for given argument.
	 * @return the String representation of double argument.
	 */
	public static String toString(double number, int nDecimals) {
		boolean negative = number < 0;
		return toString(Double.toString(Math.abs(number)), negative, nDecimals);
	}
	
	/**
	 * Expects text with a '.', as produced by toString(number, nDecimals) with nDecimals of at
	 * least 1. A negative input puts a '-' before the digits, which Long.parseLong accepts, and
	 * padSeparators then keeps it; an integer part of "-0" parses to 0, so its '-' is put back here.
	 */
	private static String formattedFP(String str, int width, int nDecimals) {
		// The long integer part..
		int dot = str.indexOf('.');
		// An integer part larger than a long throws NumberFormatException.
		long ui = Long.parseLong(str.substring(0, dot));
		String sui = Padder.lpad((str.startsWith("-0") ? "-" : "") + padSeparators(ui), width);

		// and the decimals..
		String sud = str.substring(dot + 1);
		// With nDecimals 0 the fraction is empty and the result ends in ','.
		sud = Padder.rpad(sud, nDecimals, '0');

		// building formatted string..
		str = sui + ',' + sud;
		return str;
	}
	
	/**
	 * Takes the Float/Double.toString text of a non-negative value and gives it exactly nDecimals
	 * fraction digits by truncation, not rounding. For example, "2.999" with two decimals gives
	 * "2.99".
	 */
	private static String toString(String str, boolean numberSign, int nDecimals) {
		int i = 0;
		// Java prints values under 1e-3 or from 1e7 up in the form "d.dddE±n", so that form is
		// expanded to plain digits first.
		if((i = str.indexOf('E')) > 0) {
			// Converting scientific notation into plain decimal notation.
			int exp = Integer.parseInt(str.substring(i+1));
			int dot = str.indexOf('.');
			// len is the count of mantissa digits after the dot. For example, "1.2345E3" has len 4
			// and exp 3.
			int len = (i - dot - 1); // The truncated string length (without '.' and 'E..')
			String digits = len > 0 ? str.substring(0, dot) + str.substring(dot+1, i) : str.substring(i);
			if (exp > 0) {
				if (len > exp) {
					dot = len - exp;
					// The dot moves to len minus exp digits from the end. For example, "12345"
					// with dot 1 becomes "1234.5".
					str = digits.substring(0, digits.length() - dot) + "." + digits.substring(digits.length() - dot);
				} else if (len < exp) {
					dot = exp - len;
					// If the exponent is larger than the available digits, zeros are added. For
					// example, "1.2E7" becomes "12" + "000000" + ".0".
					str = digits + zeroes(dot) + ".0";
				} else {
					str = digits + ".0";
				}
			} else {
				exp = -exp;
				// A negative exponent puts exp minus 1 zeros after "0.". For example, "1.5E-4"
				// becomes "0.00015".
				str = "0." + zeroes(exp-1) + digits;
			}
		}
		int dot = str.indexOf('.');
		int len = (str.length() - dot - 1);
		if (len < nDecimals) {
			// add zeros
			String zeroes = zeroes(nDecimals - len);
			str += zeroes;
		} else if (len > nDecimals) {
			// truncate number
			int diff = len - nDecimals;
			// Drops the extra fraction digits. When nDecimals is 0 the trailing '.' remains.
			str = str.substring(0, str.length() - diff);
		}
		if (numberSign)
			str = "-" + str;
		return str;
	}
}
