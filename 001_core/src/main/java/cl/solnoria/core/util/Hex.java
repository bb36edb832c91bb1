/*
 * Converts strings to uppercase hexadecimal text and back, two hex digits per character. encode
 * turns 'A' into 41 and a newline into 0A, and decode reads the text in fixed pairs through
 * getDigit.
 */
package cl.solnoria.core.util;

public class Hex
{
    public static String encode(String s)
    {
        String result = "";

        for (int i = 0; i < s.length(); i++)
        {
            char ch = s.charAt(i);
            String hex = Integer.toHexString(ch).toUpperCase();
            if (hex.length() == 1)
                result += "0"+ hex;
            else
                result += hex;
        }

        return result;
    }


    public static String decode(String s)
    {
        String result = "";

        for (int i = 0; i < s.length(); i += 2)
        {
            int d1, d2;

            d1 = getDigit(s.charAt(i));
            d2 = getDigit(s.charAt(i + 1));

            result += (char) (d1 * 16 + d2);
        }

        return result;
    }


    /**
     * Expects a decimal digit or an uppercase letter, as encode produces.
     */
    public static int getDigit(char ch)
    {
        if (Character.isDigit(ch))
            return ch - '0';
        else
            return ch - 'A' + 10;
    }
}
