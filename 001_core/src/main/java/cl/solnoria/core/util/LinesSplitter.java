/*
 * Splits text on line feeds, optionally prefixing each line; toString joins the lines back with a
 * line feed after every one.
 */
package cl.solnoria.core.util;

public class LinesSplitter {

    public static String[] splitLines(String data) {
        return splitLines(data, "");
    }

    public static String[] splitLines(String data, String prepend) {
        // split drops trailing empty lines, so "a\nb\n" gives two lines, while "" gives a single
        // empty line.
        String[] lines = data.split("\n");
        for (int i = 0; i < lines.length; i++) {
            lines[i] = prepend + lines[i];
        }
        return lines;
    }

    public static String toString(String data) {
        return toString(data, "");
    }

    public static String toString(String data, String prepend) {
        String[] lines = LinesSplitter.splitLines(data, prepend);
        String result = "";
        for (int i = 0; i < lines.length; i++) {
            result += lines[i] + "\n";
        }
        return result;
    }

}
