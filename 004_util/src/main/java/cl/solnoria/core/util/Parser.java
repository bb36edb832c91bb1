/*
 * Declares conversion of a string to an int, long, float or double.
 */
package cl.solnoria.core.util;

public interface Parser {

    public int parseInt(String value);

    public long parseLong(String value);

    public float parseFloat(String value);

    public double parseDouble(String value);
    
}
