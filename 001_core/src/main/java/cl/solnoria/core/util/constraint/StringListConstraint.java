/*
 * Passes a String only if it equals, case-sensitively, one entry of a fixed array of values;
 * toString lists those entries as failure text.
 */
package cl.solnoria.core.util.constraint;

public class StringListConstraint implements Constraint {
    
  private String[] values;

  public StringListConstraint(String[] values) {
    this.values = values;
  }

  /**
   * An empty values array makes every String fail.
   */
  public boolean check(Object value) {
    boolean check = false;
    String stringValue;
    if (value instanceof String) {
      stringValue = (String) value;
    } else {
      // Null and non-String input throw here before any comparison.
      throw new IllegalArgumentException("An string was expected.");
    }
    for (int i = 0; i < values.length; i++) {
      if (values[i].equals(stringValue)) {
        check = true;
        break;
      }
    }
    return check;
  }

  public String toString() {
    String s = "not in list [";
    // For {"a","b"}, this builds: not in list ["a", "b"].
    for (int i = 0; i < values.length; i++) {
      s += "\"" + values[i] + "\"";
      if (i + 1 < values.length) {
        s += ", ";
      }
    }
    s += "]";
    return s;
  }

}
