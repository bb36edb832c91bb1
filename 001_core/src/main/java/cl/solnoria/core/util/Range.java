package cl.solnoria.core.util;

public class Range {
	
	private int first;
	private int last;
	private int step;
	
	public Range() {
		// Integer.MIN_VALUE for both ends means a range holding only that value.
		this(Integer.MIN_VALUE,  Integer.MIN_VALUE, 0);
	}

	public Range(int step) {
		this(Integer.MIN_VALUE,  Integer.MIN_VALUE, step);
	}
	
	public Range(int first, int last) {
		this(first, last, 0);
	}
	
	public Range(int first, int last, int step) {
		checkRange(first, last, step);
		this.first = first;
		this.last = last;
		this.step = step;
	}

	public Range(String range, int min, int max, Parser parser) {
		this(range, min, max, parser, null);
	}

	/**
	 * Build a range using several defined patterns.
	 * Following samples shows sample patterns for range definition.
	 * 
	 * [min, max]:			"*"
	 * [min, value]:		"-value"
	 * [value, max]:		"value-"
	 * [value, value]:		"value"
	 * [value1, value2]:	"value1-value2"
	 * [min, value2]:		"*-value2"
	 * [value1, max]:		"value1-*"
	 * 
	 * When a step parser is given, "value" and "value1-value2" may be
	 * followed by "+step".
	 * 
	 * @param range the String representing the range definition.
	 * @param min the low integer limit (inclusive).
	 * @param max the high integer limit (inclusive).
	 * @param limitParser the parser of the range limits.
	 * @param stepParser the parser of the step, or null if no step is accepted.
	 */
	public Range(String range, int min, int max, Parser limitParser, Parser stepParser) {
		if (min > max) {
			throw new IllegalArgumentException("Invalid range arguments: min=" + min + " max=" + max + ".");
		}
		
		// "*" takes the whole [min, max], and min and max themselves are never checked against the
		// parsed limits.
		if (range.equals("*")) {
			first = min;
			last = max;
		} else {
			int pos = range.indexOf("-");
			try {
				if (pos == -1) {
					// With no step parser, a '+' is left in the text and fails limit parsing.
					int ppos = range.indexOf("+");
					if (stepParser!= null && ppos != -1) {
						String s = "";
						if (ppos < range.length() - 1) 
							s = range.substring(ppos + 1);
						// An empty step after '+' is passed to the parser as "", which
						// SimpleParser rejects.
						step = stepParser.parseInt(s);
						range = range.substring(0, ppos);
					}
					first = limitParser.parseInt(range);
					last = first;
				} else if (pos == 0) {
					// pattern '-value'
					first = min;
					last = limitParser.parseInt(range.substring(1));
				} else if (pos == range.length() - 1) {
					// pattern 'value-'
					first = limitParser.parseInt(range.substring(0, pos));
					last = max;
				} else {
					// pattern 'value-value'
					// with optional '+step'
					int ppos = range.indexOf("+");
					if (stepParser!= null && ppos != -1) {
						String s = "";
						if (ppos < range.length() - 1) 
							s = range.substring(ppos + 1);
						step = stepParser.parseInt(s);
						range = range.substring(0, ppos);
					} else {
						// No step part means the upper limit runs to the end of the text.
						ppos = range.length();
					}
					// A '*' limit stands for min or max.
					String s = range.substring(0, pos);
					first = s.equals("*") ? min : limitParser.parseInt(s);
					s = range.substring(pos + 1, ppos);
					last = s.equals("*") ? max : limitParser.parseInt(s);
				}
				// Any parse or order failure, including first greater than last, becomes a single
				// IllegalArgumentException. A value with a leading '-' is read as the "-value"
				// pattern, so negative limits cannot be written.
				checkRange(first, last, step);
			} catch(Exception e) {
				throw new IllegalArgumentException("Invalid range '" + range + "'.");
			}
		}
	}
	
	private void checkRange(int first, int last, int step) {
		if (first > last || step < 0) 
			throw new IllegalArgumentException();
	}
	
	/**
	 * Gets the first of this range.
	 */
	public int getFirst() {
		return first; 
	}
	
	/**
	 * Gets the last of this range. The range includes this value.
	 */
	public int getlast() {
		return last;
	}
	
	public String toString() {
		String s = "";
		if (step > 0)
			s = " +" + step;
		return "[" + first + " - " + last + s + "]";
	}
	
	/**
	 * With a step, only first, first+step, and so on up to last are included. For example, [1 - 10
	 * +3] includes 1, 4, 7 and 10.
	 */
	public boolean include(int value) {
		boolean ok = first <= value && value <= last;
		if (step == 0)
			return ok;
		
		// verify step..
		if (ok && (value - first) % step == 0)
			return true;
		return false;
	}
}
