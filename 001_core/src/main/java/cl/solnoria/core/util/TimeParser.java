package cl.solnoria.core.util;

/** Convierte una especificaci&oacute;n de tiempo (HH:MI, HH:MI:SS o
 *  con sufijos "h", "m" y "s") a segundos. */
public class TimeParser implements Parser {

    /** <code>parseInt</code> en <i>Parser</i>. */
    public int parseInt(String s) {
        // string vacio?
        if (s.length() == 0)
            illegalArgument(s);
        // horas, minutos y segundos
        int hours = 0, minutes = 0, seconds = 0;
        // ¿ultimo caracter "h", "m", o "s"?
        char suffix = s.charAt(s.length() - 1);
        // Suffix form: parts must appear in h, m, s order and each is optional, so "1h30m" gives
        // 5400 and "2h15s" gives 7215. Values are not range-checked: "90m" gives 5400.
        if (suffix == 'h' || suffix == 'm' || suffix == 's') {
            // Usar offset de caracter.
            int offset = 0;
            // extraer horas, minutos y segundos
            try {
                // index a la hora
                int index = s.indexOf("h");
                // A suffix with no digits before it is rejected.
                if (index == 0) {
                    illegalArgument(s);
                } else if (index > 0) {
                    hours = Integer.parseInt(s.substring(0, index));
                    offset = index + 1;
                }
                // index a los minutos
                if (offset < s.length()) {
                    index = s.indexOf("m", offset);
                    if (index == offset)
                        illegalArgument(s);
                    else if (index > offset) {
                        minutes = Integer.parseInt(s.substring(offset, index));
                        offset = index + 1;
                    }
                }
                // index a los segundos
                if (offset < s.length()) {
                    index = s.indexOf("s", offset);
                    if (index == offset)
                        illegalArgument(s);
                    else if (index > offset) {
                        seconds = Integer.parseInt(s.substring(offset, index));
                        offset = index + 1;
                    }
                }
            } catch (Exception e) {
                // A number that does not parse becomes IllegalArgumentException with the same
                // message.
                illegalArgument(s);
            }
        } else {
            // suponer formato HH:MI
            String t = s;
            // Five characters are taken as HH:MI and completed with ":00". Any other text goes to
            // AbsoluteTime unchanged.
            if (s.length() == 5)
                t += ":00";
            AbsoluteTime aTime = new AbsoluteTime(t);
            hours = aTime.getHours();
            minutes = aTime.getMinutes();
            seconds = aTime.getSeconds();
        }
        // total en segundos
        return TimeConstants.SECONDS_PER_HOUR * hours + AbsoluteTime.SECONDS_PER_MINUTE * minutes + seconds;
    }

    /** Lanza <code>IllegalArgumentException</code> con una cadena
     *  indicada. */
    private void illegalArgument(String s) {
        throw new IllegalArgumentException("Invalid time spec. '" + s + "'.");
    }

    /** <code>parseLong</code> en <i>Parser</i>. */
    public long parseLong(String s) {
        throw new UnsupportedOperationException();
    }

    /** <code>parseFloat</code> en <i>Parser</i>. */
    public float parseFloat(String s) {
        throw new UnsupportedOperationException();
    }

    /** <code>parseDouble</code> en <i>Parser</i>. */
    public double parseDouble(String s) {
        throw new UnsupportedOperationException();
    }

}
