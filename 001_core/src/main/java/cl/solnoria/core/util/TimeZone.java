package cl.solnoria.core.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Basic TimeZone operations.
 *
 */
public class TimeZone implements TimeConstants {

    /** Obtain hours value of timezone offset.*/
    public static final int HOURS   = 0;

    /** Obtain minutes value of timezone offset.*/
    public static final int MINUTES = 1;

    /**
     * Cached on first call, so later timezone or daylight-saving changes are not seen, and callers
     * share the same array.
     */
    private static int[] defaultTimeZoneOffset;

    private TimeZone() {
    }

    /**
     * Gets the current default timezone in its hours/minutes representation.<p>
     *
     * This information can be acceded using an array.<p>
     *
     * <code>
     * int[] hm = TimeZone.getTimeZoneOffset();
     * int hours = hm[TimeZone.HOURS];
     * int mins  = hm[TimeZone.MINUTES];
     * </code>
     *
     * @return A two elements array. The first element is
     *         the hours value, the second element is the minutes value.
     */
    public static int[] getTimeZoneOffset() {
        if (defaultTimeZoneOffset == null) {
            defaultTimeZoneOffset = getTimeZoneOffset(new GregorianCalendar());
        }
        return defaultTimeZoneOffset;
    }

    /**
     * Gets the timezone represented by the Calendar parameter in its hours/minutes representation.<p>
     *
     * This information can be acceded using an array.<p>
     *
     * <code>
     * int[] hm = TimeZone.getTimeZoneOffset();
     * int hours = hm[TimeZone.HOURS];
     * int mins  = hm[TimeZone.MINUTES];
     * </code>
     *
     * @param calendar A calendar used to extract the timezone.
     * @return A two elements array. The first element is
     *         the hours value, the second element is the minutes value.
     */
    public static int[] getTimeZoneOffset(Calendar calendar) {
        // Sign is inverted, so zones west of UTC give positive values. Example: UTC-3 gives
        // ZONE_OFFSET -10800000 ms, so 10800 s, that is 3 hours and 0 minutes.
        int totalOffset = -(calendar.get(java.util.Calendar.ZONE_OFFSET) +
                            calendar.get(java.util.Calendar.DST_OFFSET)) / MILLISECONDS_PER_SECOND;
        int[] results = new int[2];
        results[HOURS]  = totalOffset / SECONDS_PER_HOUR;
        // Minutes keep the sign of the hours, since Java's % follows the dividend's sign.
        results[MINUTES] = (totalOffset % SECONDS_PER_HOUR) / 60;
        return results;
    }
}
