/*
 * Inverts a wrapped constraint's result, while exceptions it throws, such as for a wrong type,
 * pass through uninverted.
 */
package cl.solnoria.core.util.constraint;

public class NegationConstraint implements Constraint {

  private Constraint constraint;
  
  public NegationConstraint(Constraint constraint) {
    this.constraint = constraint;
  }
  
  public boolean check(Object object) {
    return !constraint.check(object);
  }

  public String toString() {
    return "not " + constraint;
  }

}
