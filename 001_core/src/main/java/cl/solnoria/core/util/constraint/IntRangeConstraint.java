/*
 * Checks that an Integer lies in an inclusive range by requiring both a minimum and a maximum
 * bound check to pass.
 */
package cl.solnoria.core.util.constraint;

public class IntRangeConstraint implements Constraint {
  private IntValueConstraint minConstraint, maxConstraint;

  public IntRangeConstraint(int minValue, int maxValue) {
    minConstraint = new MinIntValueConstraint(minValue);
    maxConstraint = new MaxIntValueConstraint(maxValue);
  }

  public boolean check(Object value) {
    boolean check = false;
    // For range [1,5], 1 and 5 pass and 0 fails; if minValue exceeds maxValue, no value passes.
    if (minConstraint.check(value) && maxConstraint.check(value)) {
      check = true;
    }
    return check;
  }

  public String toString() {
    return "out of range [" + minConstraint.getValue() + "," + maxConstraint.getValue() + "]";
  }
}
