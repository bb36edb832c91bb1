/*
 * An inclusive integer interval with an optional step, built from numbers or parsed from an
 * expression: "*", "5", "-5", "5-", "3-9", with "+n" adding a step when a step parser is given.
 * include reports whether a value lies in the interval and, when the step is positive, on a step
 * from first.
 */
package cl.solnoria.core.util;

public class Range {
    private int first;
    private int last;
    private int step;

    public Range() {
        // With first and last both Integer.MIN_VALUE, include matches only that value.
        this(Integer.MIN_VALUE, Integer.MIN_VALUE, 0);
    }

    public Range(int step) {
        this(Integer.MIN_VALUE, Integer.MIN_VALUE, step);
    }

    public Range(int first, int last) {
        this(first, last, 0);
    }

    public Range(int first, int last, int step) {
        // Rejects first greater than last or a negative step; step 0 means every value in the
        // interval counts.
        checkRange(first, last, step);
        this.first = first;
        this.last = last;
        this.step = step;
    }

    public Range(String expression, int min, int max, Parser parser) {
        this(expression,min,max,parser, null);
    }

    public Range(String expression, int min, int max, Parser parser, Parser stepParser) {
        // min and max fill only "*" and the open ends; explicit numbers are not checked against
        // them.
        if (min > max) {
            throw new IllegalArgumentException("Invalid range arguments: min=" + min + " max=" + max + ".");
        }
        if (expression.equals("*")) {
            this.first = min;
            this.last = max;
        }
        else {
            int dashPos = expression.indexOf("-");
            try {
                if (dashPos == -1) {
                    int plusPos = expression.indexOf("+");
                    // Without a step parser the "+" stays in the text and goes to the number
                    // parser, e.g. "5+2"; with one, "5+2" gives step 2 and first = last = 5, and
                    // "5+" passes an empty string to the step parser.
                    if (stepParser != null && plusPos != -1) {
                        String stepStr = "";
                        if (plusPos < expression.length() - 1) {
                            stepStr = expression.substring(plusPos + 1);
                        }
                        this.step = stepParser.parseInt(stepStr);
                        expression = expression.substring(0, plusPos);
                    }

                    this.first = parser.parseInt(expression);
                    this.last = this.first;
                }
                else if (dashPos == 0) {
                    this.first = min;
                    this.last = parser.parseInt(expression.substring(1));
                }
                else if (dashPos == expression.length() - 1) {
                    this.first = parser.parseInt(expression.substring(0, dashPos));
                    this.last = max;
                }
                else {
                    // For "3-9+2" dashPos is 1 and plusPos is 3, giving step 2, first "3" and last
                    // "9"; with no step split, plusPos becomes the length so last takes the rest.
                    int plusPos = expression.indexOf("+");
                    if (stepParser != null && plusPos != -1) {
                        String stepStr = "";
                        if (plusPos < expression.length() - 1) {
                            stepStr = expression.substring(plusPos + 1);
                        }
                        this.step = stepParser.parseInt(stepStr);
                        expression = expression.substring(0, plusPos);
                    }
                    else {
                        plusPos = expression.length();
                    }

                    this.first = parser.parseInt(expression.substring(0, dashPos));
                    this.last = parser.parseInt(expression.substring(dashPos + 1, plusPos));
                }
                // Any parser failure or a failed check is rethrown with the expression in the
                // message.
                checkRange(this.first, this.last, this.step);
            }
            catch (Exception ex) {
                throw new IllegalArgumentException("Invalid range '" + expression + "'.");
            }
        }
    }

    private void checkRange(int first, int last, int step) {
        if (first > last || step < 0) {
            throw new IllegalArgumentException();
        }
    }

    public int getFirst() {
        return first;
    }

    public int getlast() {
        return last;
    }

    public String toString() {
        String stepStr = "";
        if (step > 0) stepStr = " +" + step;
        return "[" + first + " - " + last + stepStr + "]";
    }

    public boolean include(int order) {
        boolean included = (first <= order && order <= last);
        if (step == 0) return included;
        // For [3 - 9 +2], 5 gives (5-3)%2 == 0 and is included, while 4 is not.
        return (included && (((order - first) % step) == 0));
    }
}
