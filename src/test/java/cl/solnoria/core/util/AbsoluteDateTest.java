/*
 * Checks the calendar utilities against the holidays file read from the classpath: working-day and
 * holiday lookups, the moving of ruled holidays to Mondays, day arithmetic across month and year
 * ends, time differences and duration parsing. main's printed holiday list for a year is compared
 * token by token.
 */
package cl.solnoria.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AbsoluteDateTest {

    private static AbsoluteDate date(String s) {
        return new AbsoluteDate(s);
    }

    @Test
    public void mainListsTheHolidaysOfAYear() throws Exception {
        // The first four whitespace-separated tokens are not dates and are skipped; the rest must
        // be exactly the thirteen holidays of that year, in order.
        String[] lines = PrintedOutput.of(() -> AbsoluteDate.main(new String[] {"2027"})).trim().split("\\s+");
        List dates = Arrays.asList(lines).subList(4, lines.length);
        assertEquals(Arrays.asList("01/01/2027", "01/05/2027", "21/05/2027", "28/06/2027", "16/07/2027",
                "15/08/2027", "18/09/2027", "19/09/2027", "11/10/2027", "31/10/2027", "01/11/2027",
                "08/12/2027", "25/12/2027"), dates);
    }

    @Test
    public void businessDaysSkipWeekendsAndHolidays() {
        // 18/09/2026 is a Friday holiday.
        AbsoluteDate[] next = date("17/09/2026").getNextWorkdays(2);
        // From that Thursday, the Friday holiday and the weekend are skipped, so the next two
        // working days are the following Monday and Tuesday.
        assertArrayEquals(new AbsoluteDate[] {date("21/09/2026"), date("22/09/2026")}, next);
        assertFalse(date("18/09/2026").isWorkday());
        // From that Monday to the end of December five holidays remain: two in October, one in
        // November and two in December.
        assertEquals(5, date("21/09/2026").getHolidays(31, 12).length);
        // diffDays is this date minus the argument; 2026 has no 29 February, so one calendar year
        // apart is 365.
        assertEquals(365, date("01/01/2027").diffDays(date("01/01/2026")));
        // One hour plus thirty minutes is 3600 + 1800 = 5400 seconds, and the colon form read as
        // hours and minutes gives the same.
        assertEquals(5400, new TimeParser().parseInt("1h30m"));
        assertEquals(5400, new TimeParser().parseInt("01:30"));
    }

    @Test
    public void starLimitMeansMinOrMax() {
        // A star in place of a limit takes the range's minimum, 1900, on the left or its maximum,
        // 9999, on the right.
        Range upTo = new Range("*-1949", 1900, 9999, new SimpleParser());
        Range from = new Range("1900-*", 1900, 9999, new SimpleParser());
        assertEquals(1900, upTo.getFirst());
        assertEquals(1949, upTo.getlast());
        assertEquals(9999, from.getlast());
        // "01/01/1900-*" in the holidays file.
        assertTrue(date("01/01/2100").isHoliday());
    }

    @Test
    public void ruledHolidaysMoveFromTuesdayToFridayOnly() {
        // Sunday and Monday stay.
        assertTrue(date("29/06/2025").isHoliday());
        // A Sunday holiday stays put, so no later weekday takes its place; likewise the Monday
        // holiday leaves that Thursday alone.
        assertFalse(date("02/07/2025").isHoliday());
        assertTrue(date("12/10/2026").isHoliday());
        assertFalse(date("15/10/2026").isHoliday());
        // Tuesday goes back to Monday.
        assertTrue(date("28/06/2027").isHoliday());
        // The Tuesday holiday is shifted back a day to Monday, and the Tuesday itself stops being
        // a holiday.
        assertFalse(date("29/06/2027").isHoliday());
        // Friday goes forward to Monday, in the next month.
        assertFalse(date("29/06/2029").isHoliday());
        assertTrue(date("02/07/2029").isHoliday());
        // getHolidays from the first of that month finds the moved Monday first, so the Friday is
        // gone from the list as well.
        assertEquals(date("02/07/2029"), date("01/07/2029").getHolidays(31, 7)[0]);
    }

    @Test
    public void addDaysCrossesMonthsAndYears() {
        AbsoluteDate d = date("01/01/2001");
        // Thirty days from 1 January is 31 January; 365 days reach the next New Year since 2001
        // has no 29 February.
        assertEquals(date("31/01/2001"), d.addDays(30));
        assertEquals(date("01/01/2002"), d.addDays(365));
        // From January's last day, 1 day reaches 1 February, 28 more reach 1 March in a common
        // year, and the last one lands on 2 March.
        assertEquals(date("02/03/2001"), date("31/01/2001").addDays(30));
        assertEquals(date("29/02/2004"), date("01/03/2004").addDays(-1));
        // 2000 is a leap year, so stepping back a full year takes 366 days.
        assertEquals(date("01/01/2000"), d.addDays(-366));
        // A 1000-day step forward must come back as exactly 1000 through diffDays.
        assertEquals(1000, d.addDays(1000).diffDays(d));
    }

    @Test
    public void timeDifferenceBorrowsThroughTheHours() {
        AbsoluteTime ten = new AbsoluteTime("10:00:00");
        AbsoluteTime nine = new AbsoluteTime("09:00:01");
        // Subtracting 09:00:01 from 10:00:00 borrows through the minutes and the hour, giving 0
        // hours, 59 minutes, 59 seconds; diffSeconds gives the whole span, 59 × 60 + 59 = 3599.
        assertArrayEquals(new int[] {0, 59, 59}, ten.diff(nine));
        assertEquals(0, ten.diffHours(nine));
        assertEquals(59, ten.diffMinutes(nine));
        assertEquals(3599, ten.diffSeconds(nine));
    }
}
