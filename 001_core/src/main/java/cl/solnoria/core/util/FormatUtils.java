/*
 * Spells non-negative numbers of up to twelve digits as uppercase Spanish words, and splits such
 * text across two fixed-width lines. convertToWords pads the number to twelve digits and reads it
 * as four groups of three. It spells each group from the word tables, then appends MIL, MILLON or
 * MILLONES after a group according to flags set while walking the groups left to right. splitTwo
 * breaks the resulting text at a space so it fits two columns, padding both with a filler
 * character, and main chains the two for printing.
 */
package cl.solnoria.core.util;

public class FormatUtils
{
    /**
     * Largest value convertToWords accepts: twelve nines, the most that fits in MAX_DIGITS.
     */
    public static long MAX_SUPPORTED_NUMBER = 999999999999L;
    private static final int MAX_DIGITS = 12;

    /**
     * The word tables are indexed by digit minus one, so units[0] is the word for 1. A zero digit
     * never indexes them, because each use is guarded by a check for a positive digit.
     */
    private static String units[] = {
        "UN", "DOS", "TRES", "CUATRO", "CINCO", "SEIS", "SIETE", "OCHO", "NUEVE"
        };

    /**
     * Words for 11 to 19, used when the tens digit is 1 and the units digit is nonzero;
     * specials[4] is the word for 15.
     */
    private static String specials[] = {
        "ONCE", "DOCE", "TRECE", "CATORCE", "QUINCE", "DIECISEIS", "DIECISIETE",
        "DIECIOCHO", "DIECINUEVE"
        };

    /**
     * Multiples of ten from 10 to 90; tenths[0] also stands alone for an exact ten, so 210 is
     * spelled DOSCIENTOS DIEZ.
     */
    private static String tenths[] = {
        "DIEZ", "VEINTE", "TREINTA", "CUARENTA", "CINCUENTA", "SESENTA", "SETENTA",
        "OCHENTA", "NOVENTA"
    };

    /**
     * hundreds[0] is the form used for 101 to 199, since exactly 100 is handled separately as
     * CIEN.
     */
    private static String hundreds[] = {
        "CIENTO", "DOSCIENTOS", "TRESCIENTOS", "CUATROCIENTOS",
        "QUINIENTOS", "SEISCIENTOS", "SETECIENTOS", "OCHOCIENTOS",
        "NOVECIENTOS"
    };

    /**
     * Group 0 holds the thousands of millions, group 1 the millions and group 2 the thousands;
     * these indices also address separators, and the fourth group (the last three digits) takes no
     * separator word.
     */
    private static int THOUSANDS_MILLIONS = 0;
    private static int MILLIONS = 1;
    private static int THOUSANDS = 2;


    /**
     * Convert a number to its (spanish) verbal representation.<br>
     * This method is a simple call to <code>convertToWords(number, false)</code>.<br>
     * @see #convertToWords(long,boolean)
     */
    public static String convertToWords(long number)
    {
        return convertToWords(number, false);
    }


    /**
     * Convert a number to its (spanish) verbal representation.<br>
     * The <code>adjustOne</code> parameter controls the use of the word
     * "UN" in front of "MIL" when the corresponding group of digits is 1.
     * If <code>adjustOne</code> is <code>true</code> that word "UN" is dropped,
     * that is, "UN MIL" becomes "MIL".
     */
    public static String convertToWords(long number, boolean adjustOne)
    {
        // The range checks run before padding, so only values from 1 to MAX_SUPPORTED_NUMBER reach
        // the grouping code; 0 returns early because every group would be zero and nothing would
        // be written.
        if (number > MAX_SUPPORTED_NUMBER)
        {
            throw new IllegalArgumentException(
                    number + " exceeded maximum supported number");
        }

        if (number < 0)
            throw new IllegalArgumentException("Negative numbers are usupported");

        if (number == 0)
            return "CERO";

        // For 1001000000 the padded string is 001001000000, giving groups 1, 1, 0, 0.
        String sNumber = Padder.lpad(number, MAX_DIGITS, '0');
        final int nGroups = 4;      // 12 digits -> 4 groups of 3 digits
        // separators[g] records whether the word after group g must be written. A nonzero group 0
        // also forces the MILLONES after group 1, so 5000000000 becomes CINCO MIL MILLONES even
        // though group 1 is zero.
        boolean separators[] = new boolean[nGroups -1];
        // Group values are kept so that the millions separator can choose singular or plural by
        // looking back at group 0.
        int groupsValue[] = new int[nGroups];
        StringBuffer words = new StringBuffer();

        for (int g = 0; g < nGroups; g++)
        {
            // Group g covers characters 3g to 3g+2 of the padded string.
            int i = 3 * g;
            String sGroup = sNumber.substring(i, i + 3);
            int groupValue = Integer.parseInt(sGroup);
            groupsValue[g] = groupValue;

            if (groupValue != 0)
            {
                if (g == THOUSANDS_MILLIONS)
                {
                    separators[THOUSANDS_MILLIONS] = true;
                    separators[MILLIONS] = true;
                }

                else if (g == MILLIONS)
                {
                    separators[MILLIONS] = true;
                }

                else if (g == THOUSANDS)
                {
                    separators[THOUSANDS] = true;
                }

                // Exactly 100 is CIEN; 101 to 199 fall through to the digit split and use CIENTO.
                if (groupValue == 100)
                {
                    append(words, "CIEN");
                }

                else
                {
                    // Splits the group into hundreds, tens and units digits: 215 gives C=2, D=1,
                    // U=5, spelled DOSCIENTOS QUINCE.
                    int C = groupValue / 100;
                    int D = (groupValue - (100 * C)) / 10;
                    int U = groupValue % 10;

                    if (C > 0)
                        append(words, hundreds[C -1]);

                    if (D == 1)
                    {
                        if (U > 0)
                            append(words, specials[U -1]);
                        else
                            append(words, tenths[0]);
                    }

                    else if (D > 1)
                    {
                        append(words, tenths[D -1]);
                        // Above nineteen the units word joins with Y as a single appended piece,
                        // as in 21 becoming VEINTE Y UN.
                        if (U > 0)
                            append(words, "Y "+ units[U -1]);
                    }

                    else if (U > 0)
                    {
                        // With no tens digit only the units word is added; a group of 1 gives UN
                        // here, which adjustOne may later remove.
                        append(words, units[U -1]);
                    }
                }
            }

            // Append separators.
            if (g == THOUSANDS_MILLIONS)
            {
                if (separators[THOUSANDS_MILLIONS])
                {
                    // UN is dropped before MIL is appended, so with adjustOne 1000 becomes MIL
                    // instead of UN MIL. adjustOne only acts when this group's value is 1, in
                    // which case the text ends with UN.
                    if (adjustOne)
                        adjustOne(words, groupValue);
                    append(words, "MIL");
                }
            }
            else if (g == MILLIONS)
            {
                if (separators[MILLIONS])
                {
                    // Singular MILLON is used only when the value above the thousands is exactly
                    // one million, as in 1000000 giving UN MILLON; 1001000000 gives UN MIL UN
                    // MILLONES.
                    if (groupsValue[THOUSANDS_MILLIONS] == 0 && groupsValue[MILLIONS] == 1)
                        append(words, "MILLON");
                    else
                        append(words, "MILLONES");
                }
            }

            else if (g == THOUSANDS)
            {
                if (separators[THOUSANDS])
                {
                    if (adjustOne)
                        adjustOne(words, groupValue);
                    append(words, "MIL");
                }
            }
        }

        return words.toString();
    }


    /**
     * Clears parts[0] and parts[1], then lays words over the two widths in maxLengths, padding
     * each part with filler to its exact width. Longer text breaks at the last space before index
     * maxLengths[0]: for CIENTO VEINTE with widths 10 and 10, the space at index 6 gives CIENTO
     * plus four fillers and VEINTE plus four fillers. If the rest does not fit the second width,
     * both parts are filled entirely with question marks.
     */
    public static void splitTwo(
            String words,
            StringBuffer[] parts,
            int[] maxLengths,
            char filler)
    {
        parts[0].setLength(0);
        parts[1].setLength(0);

        if (words.length() > maxLengths[0])
        {
            final int PART_1_MAX_LENGTH = maxLengths[0];
            final int PART_2_MAX_LENGTH = maxLengths[1];
            int j;
            // Scans back from the last position of the first width to find the break space; the
            // space at j goes into neither part.
            for (j = PART_1_MAX_LENGTH -1; words.charAt(j) != ' '; j--) {}
            int diff = PART_1_MAX_LENGTH - j;
            parts[0].append(words.substring(0, j));
            parts[0].append(Padder.lpad("", diff, filler));

            // The remaining length is everything after the space; a negative diff means the second
            // part would overflow.
            diff = PART_2_MAX_LENGTH - (words.length() - (j +1));
            if (diff < 0)
            {
                parts[0].setLength(0);
                parts[0].append(Padder.lpad("", maxLengths[0], '?'));
                diff = maxLengths[1];
                // Setting j to the last index makes words.substring(j+1) empty, so parts[1] ends
                // up as maxLengths[1] question marks.
                j = words.length() -1;
                filler = '?';
            }
            parts[1].append(words.substring(j+1));
            parts[1].append(Padder.lpad("", diff, filler));
        }

        else
        {
            // Text that fits the first width as is goes entirely into parts[0], and parts[1] is
            // filler only.
            int diff = maxLengths[0] - words.length();
            parts[0].append(words);
            parts[0].append(Padder.lpad("", diff, filler));
            parts[1].append(Padder.lpad("", maxLengths[1], filler));
        }

    }


    /* INTERNAL ***************************************************************/


    private static void append(StringBuffer sb, String s)
    {
        // Joins pieces with single spaces and never puts a space before the first piece.
        if (sb.length() > 0)
            sb.append(' ');
        sb.append(s);
    }


    /**
     * Removes a trailing UN from sb when value is 1. When a space precedes it, the space goes too,
     * so UN MILLON UN becomes UN MILLON. When UN is the whole two-character text, the buffer
     * becomes empty.
     */
    private static void adjustOne(StringBuffer sb, int value)
    {
        if (value == 1)
        {
            int i;

            if (sb.length() >= 3 && sb.charAt(sb.length() -3) == ' ')
                i = sb.length() -3;
            else
                i = sb.length() -2;

            sb.setLength(i);
        }
    }


    /* MAIN *******************************************************************/


    public static void main(String[] args)
    {
        // Reads the system property adjustOne, so running with -DadjustOne=true drops UN before
        // MIL.
        boolean adjustOne = Boolean.getBoolean("adjustOne");
        long number;
        StringBuffer parts[] = {
            new StringBuffer(),
            new StringBuffer()
        };

        final int PART_1_MAX_LENGTH = 65;
        final int PART_2_MAX_LENGTH = 55;
        int maxLengths[] = {
            PART_1_MAX_LENGTH,
            PART_2_MAX_LENGTH
        };

        // Width of the number column plus " -> ".
        String filler = Padder.lpad("", 15 + 4, ' ');

        for (int i = 0; i < args.length; i++)
        {
            number = Long.parseLong(args[i]);
            // Each argument is printed right-aligned in a 15-character column, followed by its
            // words and then the two split parts framed by bars beneath it; Long.parseLong throws
            // NumberFormatException on a non-numeric argument.
            String sNumber = Padder.lpad(Padder.padSeparators(number), 15, ' ');
            String words = convertToWords(number, adjustOne);

            // Uses '*' as filler so the padding is visible in the output.
            splitTwo(words, parts, maxLengths, '*');

            System.out.println(sNumber + " -> " + "|"+ words +"|");
            System.out.println(filler +"|"+ parts[0] +"|");
            System.out.println(filler +"|"+ parts[1] +"|");
        }
    }

}
