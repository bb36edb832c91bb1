/*
 * Parses a "major.minor" string into two ints and orders versions by major, then minor; equals and
 * hashCode agree with that order.
 */
package cl.solnoria.core.util;

public class Version implements Comparable {

  private int major;
  private int minor;

  public Version(String version) {
    try {
      // Splits at the first dot, so "1.10" gives 1 and 10 and compares above "1.9", while "1.2.3"
      // or "7" fail; a null string fails too, as every RuntimeException becomes
      // IllegalArgumentException.
      int index = version.indexOf('.');
      if (index == -1)
        throw new RuntimeException();
      major = Integer.parseInt(version.substring(0, index));
      minor = Integer.parseInt(version.substring(index + 1));
    } catch (RuntimeException e) {
      throw new IllegalArgumentException("Invalid version '" + version + "'");
    }
  }

  public int getMajor() {
    return major;
  }

  public int getMinor() {
    return minor;
  }

  public boolean equals(Object object) {
    // Equality follows compareTo; null or a non-Version is never equal.
    if (!(object instanceof Version))
      return false;
    if (compareTo(object) == 0)
      return true;
    return false;
  }

  public int hashCode() {
    return major * 31 + minor;
  }

  public int compareTo(Object object) {
    if (!(object instanceof Version))
      throw new IllegalArgumentException("Unexpected object");
    Version other = (Version) object;
    int cmp = major - other.major;
    if (cmp != 0)
      return cmp;
    return minor - other.minor;
  }

  public String toString() {
    return major + "." + minor;
  }

}
