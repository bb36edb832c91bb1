/*
 * Passes Integers at or above the held value, so with 3, 3 passes and 2 fails; toString gives the
 * failure text.
 */
package cl.solnoria.core.util.constraint;

public class MinIntValueConstraint extends IntValueConstraint {
	
	public MinIntValueConstraint(int value) {
		super(value);
	}
	
	public boolean check(Object value) {
		boolean check;
		if (value instanceof Integer) {
			int intValue =  ((Integer) value).intValue();
			if (intValue >= getValue()) {
				check = true;
			}
			else {
				check = false;
			}
		} else throw new IllegalArgumentException("An integer was expected.");
		return check;
	}
	
	public String toString() {
		return "lower than " +  getValue();
	}
}
