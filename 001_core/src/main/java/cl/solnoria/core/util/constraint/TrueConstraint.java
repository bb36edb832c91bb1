/*
 * A singleton constraint that accepts every object, null included; the private constructor leaves
 * getInstance as the only way to obtain it.
 */
package cl.solnoria.core.util.constraint;

public class TrueConstraint implements Constraint {
	private static final TrueConstraint instance = new TrueConstraint();

	public static TrueConstraint getInstance() {
		return instance;
	}

	private TrueConstraint() {
	}

	public boolean check(Object o) {
		return true;
	}

	public String toString() {
		return "not true";
	}
}
