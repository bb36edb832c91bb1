/*
 * Holds an int and checks that a value is an Integer equal to it; subclasses reuse the held int as
 * a bound.
 */
package cl.solnoria.core.util.constraint;

public class IntValueConstraint implements Constraint {
	private int value;
	
	public IntValueConstraint(int value) {
		this.value = value;
	}
	
	public int getValue() {
      return value;
	}

	public boolean check(Object value) {
		boolean check;
		if (value instanceof Integer) {
			int intValue = ((Integer) value).intValue();
			if (this.value == intValue) {
				check = true;
			}
			else check = false;
		} 
		else {
			// Null also ends up here, since instanceof is false for null.
			throw new IllegalArgumentException("An integer was expected.");
		}
		return check;
	}
	
	public String toString() {
		return " not equals to " + value;
	}
}
