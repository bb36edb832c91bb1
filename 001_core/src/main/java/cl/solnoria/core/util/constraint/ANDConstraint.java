/*
 * Combines two constraints so that a value passes only when both pass, and toString words the
 * failure as either one failing.
 */
package cl.solnoria.core.util.constraint;

public class ANDConstraint implements Constraint {
  
  private Constraint leftConstraint, rightConstraint;
  
  public ANDConstraint(Constraint leftConstraint, Constraint rightConstraint) {
    this.leftConstraint = leftConstraint;
    this.rightConstraint = rightConstraint;
  }
  
  public boolean check(Object o) {
    boolean check = false;
    // The && short-circuits, so once leftConstraint fails, rightConstraint is not consulted and
    // cannot throw.
    if (leftConstraint.check(o) && rightConstraint.check(o)) {
      check = true;
    }
    return check;
  }
  
  public String toString() {
    return "no " + leftConstraint + " or no " + rightConstraint;
  }

}
