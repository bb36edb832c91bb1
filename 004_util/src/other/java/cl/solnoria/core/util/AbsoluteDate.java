package cl.solnoria.core.util;

import cl.solnoria.core.util.cache.CacheMonitor;
import cl.solnoria.core.util.cache.FileCacheMonitor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Immutable implementation wich represents a date absolutly: dd-mm-yyyy.
 */
public class AbsoluteDate
        implements Serializable, Comparable {
    
    /**
     * Date format constant: dd-mm-yyyy.
     */
    public static final int DMY = 1;
    
    /**
     * Date format constant: mm-dd-yyyy.
     */
    public static final int MDY = 2;
    
    /**
     * Date format constant: yyyy-mm-dd.
     */
    public static final int YMD = 3;
    
    /**
     * Criteria used to calculate difference of dates, expressed in <em>years</em>,
     * <em>months</em> or <em>days</em>.
     */
    
    /**
     * Diff Criteria: years.
     */
    public static final int YEARS = 0;
    
    /**
     * Diff Criteria: months.
     */
    public static final int MONTHS = 1;
    
    /**
     * Diff Criteria: days.
     */
    public static final int DAYS = 2;
    
    /**
     * Number of months per year.
     */
    public static final int MONTHS_PER_YEAR = 12;
    
    /**
     * Number of days per year.
     */
    public static final int DAYS_PER_YEAR = 365;
    
    /**
     * Number of days per moth.
     */
    
    public static final int NDAYS_PER_MONTH = 30;
    
    /**
     * Number of days of each month. February is 28 days per default for
     * a non leap year.
     */
    private static final int DAYS_PER_MONTH[] = {
        31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
    };
    
    /**
     * Position of February in the DAYS_PER_MONTH array.
     */
    private static final int FEBRUARY = 1;
    
    private static final String monthNames[] = {
        "Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio",
        "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"
    };
    
    private static final String shortMonthNames[] = {
        "Ene", "Feb", "Mar", "Abr", "May", "Jun",
        "Jul", "Ago", "Sep", "Oct", "Nov", "Dic"
    };
    
    private static final String dayNames[] = {
        "Domingo", "Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado"
        
    };
    
    private static final String shortDayNames[] = {
        "Do", "Lu", "Ma", "Mi", "Ju", "Vi", "Sa"
    };
    
    /**
     * Accumulated days at the begining of the month.
     */
    private final static int[] accumulatedDays = new int[12];
    
    private static final String CONFIG_FILENAME = "/etc/holidays.conf";
    
    private static final int MIN_YEAR = 1900;
    
    private static final int MAX_YEAR = 9999;
    
    private static final Map fixedHolidays = new TreeMap();
    
    private static final List ruledHolidays = new ArrayList();
    
    private static CacheMonitor holidaysMonitor;
    
    private static final boolean debug = Boolean.getBoolean("debug") || Boolean.getBoolean("AbsoluteDate.debug");
    
    /*
     * Carga la lista de feriados.
     * Plublicamente no se expone este resultado.
     */
    
    static {
        // Static initializers run in textual order, so holidays are loaded before the
        // accumulatedDays block further down fills its table. loadHolidays must not depend on
        // accumulatedDays.
        loadHolidays();
    }
    
    /**
     * Reads and initializes the list of holidays (fixed and ruled).
     */
    private static void loadHolidays() {
        
        InputProvider provider = new InputProvider();
        
        BufferedReader reader
                = provider.getBufferedReader(CONFIG_FILENAME, "AbsoluteDate.configFile");
        if (reader == null) {
            if (debug) {
                System.err.println("AbsoluteDate: No holidays were loaded.");
            }
            return;
        }
        if (debug) {
            System.err.println("AbsoluteDate: Holidays configuration file:");
            System.err.println("    Source name : " + provider.getSourceName());
            System.err.println("    Logical path: " + provider.getLogicalPath());
            System.err.println("    Physical path: " + provider.getPhysicalPath());
        }
        
        String[] lines = null;
        try {
            lines = provider.loadLines(reader);
        } catch (IOException ex) {
            if (debug) {
                ex.printStackTrace(System.err);
                System.err.println("AbsoluteDate: No holidays were loaded.");
            }
            return;
        } finally {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
        
        // The collections are cleared only after the file has been read successfully. A failed
        // reload therefore keeps the previous holidays.
        fixedHolidays.clear();
        ruledHolidays.clear();
        
        SimpleParser parser = new SimpleParser();
        
        // generates the Holidays collection: Map of holidays per date
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            try {
                // A usable line starts with "dd/mm/" followed by comma-separated year ranges.
                // Lines without '/' at positions 2 and 5 are skipped silently. Short or malformed
                // lines throw and are dropped by the catch below.
                if (line.charAt(2) == '/' && line.charAt(5) == '/') {
                    int day = Integer.parseInt(line.substring(0, 2));
                    int month = Integer.parseInt(line.substring(3, 5));
                    // The key packs month and day as month*100+day, e.g. 18/09 gives 918. The
                    // TreeMap therefore iterates in calendar order within a year.
                    Integer position = new Integer(month * 100 + day);
                    
                    String[] yearsRanges = line.substring(6).split(",");
                    for (int j = 0; j < yearsRanges.length; j++) {
                        String yearsRange = yearsRanges[j];
                        // A trailing '<' marks a ruled holiday, whose observed date is moved by
                        // weekday (see RuledHoliday). Without it the range is added to the fixed
                        // dates for that day and month.
                        if (yearsRange.endsWith("<")) {    // is ruled
                            String rule = yearsRange.substring(0, yearsRange.length() - 1);
                            Range range = new Range(rule, MIN_YEAR, MAX_YEAR, parser);
                            RuledHoliday ruledHoliday = new RuledHoliday(day, month, range);
                            ruledHolidays.add(ruledHoliday);
                            
                        } else {
                            // is fixed
                            Range range = new Range(yearsRange, MIN_YEAR, MAX_YEAR, parser);
                            // A single day and month may appear on several lines with different
                            // year ranges. The ranges accumulate in one list, and the date matches
                            // if any range includes the year.
                            List list = (List) fixedHolidays.get(position);
                            if (list == null) {
                                list = new ArrayList();
                                fixedHolidays.put(position, list);
                            }
                            list.add(range);
                        }
                    }
                }
            } catch (Exception ex) {
                // a bad defined line, ignore it!
                if (debug) {
                    System.err.println("AbsoluteDate: Bad line '" + line + "' "
                            + "in '" + CONFIG_FILENAME + "' "
                            + "file/resource was ignored.");
                }
                continue;
            }
        }
        if (debug) {
            System.err.println();
            System.err.println("AbsoluteDate: Configured Holidays:");
            System.err.println();
            System.err.println("  Fixed:");
            Iterator iter = fixedHolidays.keySet().iterator();
            NumberFormat df = new DecimalFormat("00");
            while (iter.hasNext()) {
                Integer position = (Integer) iter.next();
                List list = (List) fixedHolidays.get(position);
                
                int day = position.intValue() % 100;
                int month = position.intValue() / 100;
                System.err.print("    " + df.format(day) + "/" + df.format(month) + ":");
                for (int j = 0; j < list.size(); j++) {
                    System.err.print(" " + list.get(j));
                }
                System.err.println();
            }
            System.err.println();
            
            System.err.println("  Ruled:");
            for (int j = 0; j < ruledHolidays.size(); j++) {
                System.err.println("    " + ruledHolidays.get(j));
            }
            System.err.println();
        }
        
        // monitor de cambios al fichero de conf. de feriados
        holidaysMonitor = null;
        try {
            // The monitor watches the physical path the provider resolved. If it cannot be
            // created, holidaysMonitor stays null and the holidays are never reloaded.
            holidaysMonitor = new FileCacheMonitor(provider.getPhysicalPath());
        } catch (IOException ex) {
            if (debug) {
                ex.printStackTrace(System.err);
            }
        }
        if (holidaysMonitor != null) {
            // This marks the current file state as loaded, so needsReload() later reports only
            // changes made after this load.
            holidaysMonitor.dataLoaded();
        }
    }
    
    static {
        // initialize some static data.
        int acum = 0;
        // Each entry holds the days before the month in a non-leap year. For example, March (index
        // 2) is 31 + 28 = 59.
        for (int i = 0; i < accumulatedDays.length; i++) {
            accumulatedDays[i] = acum;
            acum += DAYS_PER_MONTH[i];
        }
    }
    
    private int day, month, year;
    
    /**
     * Creates a new instance of <code>AbsoluteDate</code>, with
     * the the initial value of now.
     *
     */
    public AbsoluteDate() {
        this(new Date());
    }
    
    /**
     * Creates a new instance of <code>AbsoluteDate</code>, with
     * the parts specified.
     *
     *
     */
    public AbsoluteDate(int day, int month, int year) {
        // if day, month or year is invalid throws IllegalArgumentException
        checkDate(day, month, year);
        
        this.day = day;
        this.month = month;
        this.year = year;
    }
    
    /**
     * Creates a new instance of <code>AbsoluteDate</code>, at
     * the instant specified.
     *
     */
    public AbsoluteDate(long timeStamp) {
        this(new Date(timeStamp));
    }
    
    /**
     * Creates a new instance of <code>AbsoluteDate</code>, using
     * a <code>java.util.Date</code>.
     *
     *
     */
    public AbsoluteDate(Date date) {
        
        // The calendar fields are read in the default time zone, and no checkDate is applied
        // because Calendar always yields a valid date.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        
        this.day = cal.get(Calendar.DAY_OF_MONTH);
        this.month = cal.get(Calendar.MONTH) + 1;
        this.year = cal.get(Calendar.YEAR);
    }
    
    /**
     * Creates a new instance of <code>AbsoluteDate</code>, 
     * using another <code>AbsoluteDate</code>.
     * This is the <em>copy constructor</em>.
     *
     */
    public AbsoluteDate(AbsoluteDate other) {
        this.day = other.day;
        this.month = other.month;
        this.year = other.year;
    }
    
    /**
     * Creates a new instance of <code>AbsoluteDate</code>, 
     * using dd-mm-yyyy format.
     * @param date String in dd-mm-yyyy format, where the separator is the character '-' or '/'.
     * @throws java.lang.IllegalArgumentException if the date is ilegal (out of range).
     */
    public AbsoluteDate(String date) {
        this(date, DMY);
    }
    
    /**
     * Creates a new instance of <code>AbsoluteDate</code>, 
     * using the specifieded format.
     * 
     * @param date String containing the date specified using the format that is selected.
     * @param format one of the prefined date formats: DMY, MDY or YMD. 
     * The separator, if present, must be the character '-' or '/'.
     * @throws java.lang.IllegalArgumentException if the date is ilegal (out of range).
     */
    public AbsoluteDate(String date, int format) {
        
        int day;
        int month;
        int year;
        
        int separator;
        // A length of 10 means separators are present and a length of 8 means none. Each later
        // field offset is shifted by one for each separator passed.
        if (date.length() == 10) {    // yyyy-mm-dd/dd-mm-yyyy
            separator = 1;
        } else if (date.length() == 8) { // yyyymmdd/ddmmyyyy
            separator = 0;
        } else {
            throw new IllegalArgumentException("Invalid date value '" + date + "'.");
        }
        
        if (format == DMY) {
            if (separator == 1) {
                checkSeparators(date, 2, 5);
            }
            day = getValue(date, 0, 2);
            // With separators, "15/03/2024" gives month at 3 and year at 6. Without them,
            // "15032024" gives month at 2 and year at 4.
            month = getValue(date, 2 + separator, 2);
            year = getValue(date, 4 + 2 * separator, 4);
        } else if (format == MDY) {
            if (separator == 1) {
                checkSeparators(date, 2, 5);
            }
            month = getValue(date, 0, 2);
            day = getValue(date, 2 + separator, 2);
            year = getValue(date, 4 + 2 * separator, 4);
        } else if (format == YMD) {
            if (separator == 1) {
                checkSeparators(date, 4, 7);
            }
            year = getValue(date, 0, 4);
            month = getValue(date, 4 + separator, 2);
            day = getValue(date, 6 + 2 * separator, 2);
        } else {
            throw new IllegalArgumentException("Invalid date format.");
        }
        
        checkDate(day, month, year);
        
        this.day = day;
        this.month = month;
        this.year = year;
    }
    
    private void checkSeparators(String s, int position1, int position2) {
        char sep = s.charAt(position1);
        // Both separators must be the same character, either '-' or '/'. Mixed input such as
        // "15-03/2024" is rejected.
        if (sep != s.charAt(position2) || !(sep == '-' || sep == '/')) {
            throw new IllegalArgumentException("Invalid date separator '" + s + "'.");
        }
    }
    
    /**
     * Given a date value found in a string extracts substring and 
     * converts to integer.
     * @param s String containing the date.
     * @param start Starting position to read the number.
     * @param length Length of the substring that containing the number.
     * @throws java.lang.IllegalArgumentException Parse failed.
     */
    private int getValue(String s, int start, int length) {
        int value;
        try {
            value = Integer.parseInt(s.substring(start, start + length));
        } catch (NumberFormatException ne) {
            throw new IllegalArgumentException("Invalid date value '" + s + "'.");
        }
        return value;
    }
    
    public int getDay() {
        return day;
    }
    
    public int getMonth() {
        return month;
    }
    
    public int getYear() {
        return year;
    }
    
    public Date getDate() {
        Calendar cal = Calendar.getInstance();
        // Only year, month and day are set, so the returned Date keeps the current time of day
        // from Calendar.getInstance().
        cal.set(year, month - 1, day);
        return cal.getTime();
    }
    
    /**
     * Year and month packed as yyyymm, e.g. March 2024 gives 202403.
     */
    public int getPeriod() {
        return year * 100 + month;
    }
    
    public int getDaysOfMonth() {
        return getDaysOfMonth(month, year);
    }
    
    public AbsoluteDate getFirstDay() {
        return new AbsoluteDate(1, month, year);
    }
    
    public AbsoluteDate getLastDay() {
        return new AbsoluteDate(getDaysOfMonth(), month, year);
    }
    
    // Object
    
    public int hashCode() {
        // For example, 15/03/2024 gives 2024000 + 30 + 15 = 2024045. Different dates can share a
        // code (20/01 and 10/02 both add 30), which equals tolerates.
        return year * 1000 + month * 10 + day;
    }
    
    public boolean equals(Object obj) {
        if (!(obj instanceof AbsoluteDate)) {
            return false;
        }
        AbsoluteDate other = (AbsoluteDate) obj;
        return this.year == other.year && this.month == other.month && this.day == other.day;
    }
    
    public String toString() {
        return toString(DMY);
    }
    
    public String toString(String sep) {
        return toString(DMY, sep);
    }
    
    public String toString(int format) {
        return toString(format, "/");
    }
    
    public String toString(int format, String sep) {
        NumberFormat df = new DecimalFormat("00");
        NumberFormat yf = new DecimalFormat("0000");
        
        String sday = df.format(day);
        String smonth = df.format(month);
        String syear = yf.format(year);
        
        if (format == DMY) {
            return sday + sep + smonth + sep + syear;
        } else if (format == MDY) {
            return smonth + sep + sday + sep + syear;
        } else if (format == YMD) {
            return syear + sep + smonth + sep + sday;
        }
        throw new IllegalArgumentException("Invalid date format specified.");
    }
    
    public String periodToString() {
        NumberFormat df = new DecimalFormat("00");
        NumberFormat yf = new DecimalFormat("0000");
        
        return df.format(month) + "/" + yf.format(year);
    }
    
    /**
     * Calculates a new date ading the years specified.
     */
    public AbsoluteDate addYears(int years) {
        int xday = day;
        int xmonth = month;
        int xyear = year + years;
        // Only 29/02 can overflow when the year changes, so it becomes 28/02 in a non-leap target
        // year.
        if (getDaysOfMonth(xmonth, xyear) < xday) {
            xday = xday - 1;
        }
        return new AbsoluteDate(xday, xmonth, xyear);
    }
    
    /**
     * Calculates a new date adding the months specified.
     */
    public AbsoluteDate addMonths(int months) {
        int xday = day;
        int xmonth = 0;
        int xyear = 0;
        
        // Java's % keeps the sign of months. Example: month 3 plus -5 gives xmonth -2, which
        // becomes October of the previous year. Month 11 plus 14 gives year+1 and xmonth 13, which
        // becomes January of year+2.
        xyear = year + months / 12;
        xmonth = month + months % 12;
        if (xmonth <= 0) {
            xmonth = 12 + xmonth;
            xyear--;
        } else if (xmonth <= 12) {
        } else {
            xmonth = xmonth % 12;
            xyear++;
        }
        
        int daysOfMonth = getDaysOfMonth(xmonth, xyear);
        // The day is clamped to the target month's length, e.g. 31/01 plus one month gives 28/02
        // (29/02 in a leap year).
        if (daysOfMonth < xday) {
            xday = daysOfMonth;
        }
        return new AbsoluteDate(xday, xmonth, xyear);
    }
    
    /**
     * Calculates a new date adding the days specified.
     */
    public AbsoluteDate addDays(int days) {
        
        // Walks month by month from the first day of this month, taking each month's real length.
        // Example: 31/01/2001 plus 30 days gives 02/03/2001.
        AbsoluteDate d = getFirstDay();
        int xday = day + days;
        while (xday > d.getDaysOfMonth()) {
            xday = xday - d.getDaysOfMonth();
            d = d.addMonths(1);
        }
        // A negative offset can leave xday at zero or below. The date then steps back month by
        // month and the day is counted from that month's end.
        while (xday <= 0) {
            d = d.addMonths(-1);
            xday = d.getDaysOfMonth() + xday;
        }
        return new AbsoluteDate(xday, d.month, d.year);
    }
    
    /**
     * Checks if this date is before from another.
     */
    public boolean before(AbsoluteDate other) {
        return this.compareTo(other) < 0;
    }
    
    /**
     * Checks if this date is after from another.
     */
    public boolean after(AbsoluteDate other) {
        return this.compareTo(other) > 0;
    }
    
    // Comparable
    
    public int compareTo(Object obj) {
        if (!(obj instanceof AbsoluteDate)) {
            throw new ClassCastException("'AbsoluteDate' instance was expected.");
        }
        AbsoluteDate other = (AbsoluteDate) obj;
        int result;
        // The result is the signed difference of the first differing field, not just -1, 0 or 1.
        result = this.year - other.year;
        if (result != 0) {
            return result;
        }
        result = this.month - other.month;
        if (result != 0) {
            return result;
        }
        result = this.day - other.day;
        return result;
    }
    
    /**
     * Checks if the absolute date is valid.
     */
    private void checkDate(int day, int month, int year) {
        
        if (year < 1) {
            throw new IllegalArgumentException("invalid year value '" + year + "'.");
        }
        if (month < 1 || month > 12) {
            throw new IllegalArgumentException("invalid month value '" + month + "'.");
        }
        int daysOfMonth = getDaysOfMonth(month, year);
        if (day < 1 || day > daysOfMonth) {
            throw new IllegalArgumentException("invalid day value '" + day + "'.");
        }
    }
    
    /**
     * Returns the number of days of the month, 
     * depending on whether the year is leap or not.
     */
    private int getDaysOfMonth(int month, int year) {
        int daysOfMonth;
        
        month--;    // month is normalized =0,...,11
        if (month == FEBRUARY) {
            if (isLeapYear(year)) {
                daysOfMonth = DAYS_PER_MONTH[FEBRUARY] + 1;
            } else {
                daysOfMonth = DAYS_PER_MONTH[FEBRUARY];
            }
        } else {
            daysOfMonth = DAYS_PER_MONTH[month];
        }
        return daysOfMonth;
    }
    
    /**
     * Checks if the year of this date is leap. 
     */
    public boolean isLeapYear() {
        return isLeapYear(year);
    }
    
    /*
     * Checks if the year specified is leap.
     */
    
    private boolean isLeapYear(int year) {
        // Gregorian rule: 2000 and 2004 are leap years, 1900 is not. getDaysOfMonth, getDaysOfYear
        // and getDayOfYear all rely on this rule.
        return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
    }
    
    /**
     * Calculates the difference in years that exists between the two dates.
     * 
     * @param other The date to be compared.
     * @return the difference in years.
     * @throws java.util.IllegalArgumentException if the other date is bigger that this one.
     */
    public int diffYears(AbsoluteDate other) {
        return diff(other, YEARS);
    }
    
    /**
     * Calculates the difference in months that exists between the two dates.
     * 
     * @param other The date to be compared.
     * @return the difference in months.
     * @throws java.util.IllegalArgumentException if the other date is bigger that this one.
     */
    public int diffMonths(AbsoluteDate other) {
        return diff(other, MONTHS);
    }
    
    /**
     * Calculates the difference in days that exists between the two dates.
     * 
     * @param other The date to be compared.
     * @return the difference in days.
     * @throws java.util.IllegalArgumentException if the other date is bigger that this one.
     */
    public int diffDays(AbsoluteDate other) {
        return diff(other, DAYS);
    }
    
    /**
     * Calculates the difference in a criteria specified (years, months or days)
     * between the two dates.
     * 
     * @param other The date to be compared.
     * @param criteria Criteria expressed in years, months or days.
     * @return the difference expressed in the criteria specified.
     * @throws java.util.IllegalArgumentException if the other date is bigger that this one.
     */
    public int diff(AbsoluteDate other, int criteria) {
        
        if (criteria == DAYS) {
            return calculateDiffDays(other);
        }
        
        // YEARS & MONTHS: little resolution.
        int[] elapsed = diff(other);
        
        if (criteria == YEARS) {
            return elapsed[0];
            
        } else if (criteria == MONTHS) {
            return elapsed[0] * 12 + elapsed[1];
        }
        throw new IllegalArgumentException("Invalid time unit.");
    }
    
    /**
     * Calculates the difference between the two dates expressed in <em>years, months and days</em>
     * between the two dates.
     * 
     * @param other The date to be compared.
     * @return the difference in years, months and days.
     * @throws java.util.IllegalArgumentException if the other date is bigger that this one.
     */
    public int[] diff(AbsoluteDate other) {
        
        // This date must be the later one. The result is {years, months, days}, where months stays
        // between 0 and 11.
        if (this.before(other)) {
            throw new IllegalArgumentException("'From Date' " + other + " " +
                    "must be lower or equal than " +
                    "'To Date' " + this + ".");
        }
        
        int[] elapsed = new int[3];
        
        // simplified algorithm.
        elapsed[0] = this.year - other.year;	// years per default.
        // Example: this = 15/03/2024 and other = 20/01/2024 gives 0 years and 2 months. Because 15
        // < 20, the previous month (February, 29 days) gives 29 - 20 + 15 = 24 days and the months
        // drop to 1, so the result is {0, 1, 24}.
        if (this.month >= other.month) {
            elapsed[1] = this.month - other.month;
        } else {
            elapsed[1] = 12 - other.month + this.month;
            elapsed[0]--;
        }
        if (this.day >= other.day) {
            elapsed[2] = this.day - other.day;
        } else {
            
            AbsoluteDate previousMonth = this.addMonths(-1);	// previous month
            int daysOfPreviousMonth = previousMonth.getDaysOfMonth();
            if (daysOfPreviousMonth < other.day) {
                // When other's day does not exist in the month before this date, only this date's
                // own day is counted.
                elapsed[2] = this.day;	// non existent in the previous month
            } else {
                elapsed[2] = daysOfPreviousMonth - other.day + this.day;
            }
            
            // Borrowing a month from 0 months wraps to 11 and takes one year.
            if (elapsed[1] > 0) {
                elapsed[1]--;
            } else {
                elapsed[1] = 11;
                elapsed[0]--;
            }
        }
        return elapsed;
    }
    
    /**
     * Calculates the diference in days between the two dates.
     * 
     * @param other The date to be compared.
     * @return the difference in days.
     * @throws java.util.IllegalArgumentException if the other date is bigger that this one.
     */
    private int calculateDiffDays(AbsoluteDate other) {
        
        if (this.before(other)) {
            throw new IllegalArgumentException("'From Date' " + other + " " +
                    "must be lower or equal than " +
                    "'To Date' " + this + ".");
        }
        
        int fromDays = other.getDayOfYear();
        int toDays = this.getDayOfYear();
        
        int daysBetweenYears = 0;
        
        if (debug) {
            System.err.println("calculateDiffDays: fromDate=" + other);
            System.err.println("calculateDiffDays: toDate=" + this);
            System.err.println("calculateDiffDays: fromDays=" + fromDays);
            System.err.println("calculateDiffDays: toDays=" + toDays);
        }
        
        if (this.year == other.year) {
            int result = toDays - fromDays;
            if (debug) {
                System.err.println("calculateDiffDays: result=" + result);
            }
            return result;
        } else {
            // From here on, fromDays holds the days left in the starting year after the start
            // date. Example: 30/12/2023 (day 364) to 02/01/2024 gives 365 - 364 + 0 + 2 = 3.
            fromDays = other.getDaysOfYear() - fromDays;
            for (int i = other.year + 1; i < this.year; i++) {
                daysBetweenYears += getDaysOfYear(i);
            }
            int result = fromDays + daysBetweenYears + toDays;
            if (debug) {
                System.err.println("calculateDiffDays: fromDays*: " + fromDays);
                System.err.println("calculateDiffDays: [" + (other.year + 1) + "," + (this.year - 1) + "]");
                System.err.println("calculateDiffDays: daysBetweenYears=" + daysBetweenYears);
                System.err.println("calculateDiffDays: result=" + result);
            }
            return result;
        }
    }
    
    /**
     * Returns the number of days of the corresponding year of this date.
     */
    public int getDaysOfYear() {
        return getDaysOfYear(this.year);
    }
    
    /**
     * Returns the number of days of the year specified.
     */
    private int getDaysOfYear(int year) {
        return isLeapYear(year) ? DAYS_PER_YEAR + 1 : DAYS_PER_YEAR;
    }
    
    /**
     * Calculates the elapsed time between the <b>current date</b>
     * and this date expressed in the specified time unit (<tt>DAYS</DAYS>)
     */
    public int elapsedTime(int timeUnit) {
        return elapsedTime(new AbsoluteDate(), timeUnit);
    }
    
    /**
     * Calculates the elapsed time between the two dates, expressed in the specified time unit.
     */
    public int elapsedTime(AbsoluteDate other, int timeUnit) {
        // The argument is treated as the later date, so other.diff(this) throws when this date
        // comes after other.
        return other.diff(this, timeUnit);
    }
    
    /**
     * Calculates the elapsed time between the <b>current date</b>
     * and this date, expressed in years, months and days.
     */
    public int[] elapsedTime() {
        return elapsedTime(new AbsoluteDate());
    }
    
    /**
     * Calculates the elapsed time between two dates, 
     * expressed in years, months and days.
     */
    public int[] elapsedTime(AbsoluteDate other) {
        return other.diff(this);
    }
    
    /**
     * Returns the name of the month in spanish.
     */
    public String getMonthName() {
        return monthNames[this.month - 1];
    }
    
    /**
     * Returns the short name of the month in spanish.
     */
    public String getShortMonthName() {
        return shortMonthNames[this.month - 1];
    }
    
    /**
     * Returns the name of the day of the week in spanish.
     */
    public String getDayName() {
        // Calendar.DAY_OF_WEEK starts at Sunday = 1, which matches the arrays starting at
        // "Domingo"/"Do".
        return dayNames[this.getDayOfWeek() - 1];
    }
    
    /**
     * Returns the short name of the day of the week in spanish.
     */
    public String getShortDayName() {
        return shortDayNames[this.getDayOfWeek() - 1];
    }
    
    /**
     * Returns the day of the week
     */
    public int getDayOfWeek() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.getDate());
        return cal.get(Calendar.DAY_OF_WEEK);
    }
    
    /**
     * Returns the day of the year.
     */
    public int getDayOfYear() {
        int dayOfYear = accumulatedDays[this.month - 1];
        // Only dates after 29/02 in a leap year get the extra day. Example: 01/03/2024 gives 59 +
        // 1 + 1 = 61.
        if (this.isLeapYear() && this.after(new AbsoluteDate(29, 2, this.year))) {
            dayOfYear++;	// a leap year with date after then 
        }
        return dayOfYear + this.day;
    }
    
    /**
     * Checks if a date is workday.
     */
    public boolean isWorkday() {
        // Holiday reads lock fixedHolidays because a reload inside checkHolidaysCacheConsistency
        // clears and refills both collections. The same lock also guards ruledHolidays and the
        // RuledHoliday caches.
        synchronized (fixedHolidays) {
            return _isWorkday(true);
        }
    }
    
    /**
     * The weekend is checked first, so Saturdays and Sundays are non-workdays whatever the holiday
     * configuration.
     */
    private boolean _isWorkday(boolean checkCache) {
        if (this.getDayOfWeek() == Calendar.SATURDAY || this.getDayOfWeek() == Calendar.SUNDAY) {
            return false;
        } else if (_isHoliday(checkCache)) {
            return false;
        }
        return true;
    }
    
    /**
     * Checks if a date is holiday.
     */
    public boolean isHoliday() {
        synchronized (fixedHolidays) {
            return _isHoliday(true);
        }
    }
    
    private boolean _isHoliday(boolean checkCache) {
        
        // actualiza el cache de feriados si ha cambiado el fichero de propiedades
        if (checkCache) {
            // Public callers pass true so that a changed configuration file is reloaded before the
            // lookup. Callers that have already checked under the lock pass false.
            checkHolidaysCacheConsistency();
        }
        
        // 1. es un feriado simple?
        Integer position = new Integer(getMonth() * 100 + getDay());
        // The key uses the same month*100+day packing as loadHolidays.
        List list = (List) fixedHolidays.get(position);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Range range = (Range) list.get(i);
                if (range.include(this.year)) {
                    return true;
                }
            }
        }
        // 2. es un feriado ajustable a la fecha?
        for (int i = 0; i < ruledHolidays.size(); i++) {
            RuledHoliday ruledHoliday = (RuledHoliday) ruledHolidays.get(i);
            if (ruledHoliday.match(this)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the list of days holidays of this year.
     * ( <tt>getHolidays(31,12)</tt})
     */
    public AbsoluteDate[] getHolidays() {
        return getHolidays(31, 12);
    }
    
    /**
     * Returns the list of days holidays of between this day
     * and the day specified, (same year).
     * @param lastDay The day to be compared.
     * @param lastMonth The month to be compared.
     * @return The list of <tt>AbsoluteDate</tt> that are holydays.
     */
    public AbsoluteDate[] getHolidays(int lastDay, int lastMonth) {
        AbsoluteDate endDate = new AbsoluteDate(lastDay, lastMonth, this.year);
        // The end date is in this date's year. A start after it yields an empty array rather than
        // an exception.
        if (this.after(endDate)) {
            return new AbsoluteDate[0];
        }
        
        List result = new ArrayList();
        
        synchronized (fixedHolidays) {
            
            checkHolidaysCacheConsistency();
            
            // 1. search in holidas array
            Iterator iter = fixedHolidays.keySet().iterator();
            while (iter.hasNext()) {
                Integer position = (Integer) iter.next();
                
                int month = position.intValue() / 100;
                int day = position.intValue() % 100;
                AbsoluteDate holiday = new AbsoluteDate(day, month, this.year);
                
                // the holiday is between the current day and the end day?
                if (this.compareTo(holiday) <= 0 && holiday.compareTo(endDate) <= 0) {
                    List list = (List) fixedHolidays.get(position);
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            Range range = (Range) list.get(i);
                            
                            if (range.include(this.year)) {
                                result.add(holiday);
                                break;
                            }
                        }
                    }
                }
            }
            
            // 2. search in the ruled holidays.
            for (int i = 0; i < ruledHolidays.size(); i++) {
                RuledHoliday ruledHoliday = (RuledHoliday) ruledHolidays.get(i);
                // resolves the date of the holiday for this year
                ruledHoliday.match(new AbsoluteDate(ruledHoliday.day, ruledHoliday.month, this.year));
                // The value is null when the year is outside the rule's range, since match then
                // caches nothing.
                AbsoluteDate holiday = ruledHoliday.getResolvedDate(this.year);
                if (holiday != null && this.compareTo(holiday) <= 0 && holiday.compareTo(endDate) <= 0) {
                    result.add(holiday);
                }
            }
        }
        
        AbsoluteDate[] holidays = (AbsoluteDate[]) result.toArray(new AbsoluteDate[0]);
        // Ruled holidays are appended after the fixed ones, so sorting restores date order.
        Arrays.sort(holidays);
        return holidays;
    }
    
    /**
     * Calculates the next workday a date.
     * @return the next <code>AbsoluteDate</code> day.
     */
    public AbsoluteDate getNextWorkday() {
        // Index 0 exists because exactly one workday is requested.
        return getNextWorkdays(1)[0];
    }
    
    /**
     * Calculates an array of next workdays a date.
     * @param ndays Number of next workdays to return.
     * @return an array of the next <code>AbsoluteDate</code> days.
     */
    public AbsoluteDate[] getNextWorkdays(int ndays) {
        
        synchronized (fixedHolidays) {
            
            // The cache is checked once before the loop, and _isWorkday(false) skips further
            // checks. The holidays cannot change during the search because the lock is held.
            checkHolidaysCacheConsistency();
            
            // An ndays of 0 returns an empty array. A negative value makes the array allocation
            // throw NegativeArraySizeException.
            AbsoluteDate[] nextWorkdays = new AbsoluteDate[ndays];
            AbsoluteDate nextWorkday = this;
            
            int i = 0;
            while (i < ndays) {
                
                nextWorkday = nextWorkday.addDays(1);
                if (nextWorkday._isWorkday(false)) {
                    nextWorkdays[i++] = nextWorkday;
                }
            }
            return nextWorkdays;
        }
    }
    
    private void checkHolidaysCacheConsistency() {
        
        // actualiza el cache de feriados si ha cambiado el fichero de propiedades
        if (holidaysMonitor != null && holidaysMonitor.needsReload()) {
            if (debug) {
                System.err.println("AbsoluteDate: reloading holidays...");
            }
            loadHolidays();
        }
    }
    
    /*
     * Holidays that depends from the year.
     */
    
    private static class RuledHoliday {
        
        private int day, month;
        private Range years;
        
        /**
         * Observed dates are cached per year. The cache lives only as long as this object, and a
         * reload replaces the whole object.
         */
        private Map resolvedDates = new HashMap();
        
        private RuledHoliday(int day, int month, Range years) {
            this.day = day;
            this.month = month;
            this.years = years;
        }
        
        public boolean match(AbsoluteDate date) {
            int year = date.getYear();
            // Only dates whose year the range includes can match; the observed date may lie in
            // another month than the configured one.
            if (!years.include(year)) {
                return false;
            }
            
            Integer key = new Integer(year);
            AbsoluteDate resolved = (AbsoluteDate) resolvedDates.get(key);
            
            if (resolved == null) {
                AbsoluteDate absoluteDate = new AbsoluteDate(day, month, year);
                int dayOfWeek = absoluteDate.getDayOfWeek();
                // With MONDAY = 2, a Wednesday (4) moves back 2 - 4 = -2 days to the preceding
                // Monday. A Friday moves forward 3 days to the following Monday. Saturday, Sunday
                // and Monday stay.
                if (Calendar.TUESDAY <= dayOfWeek && dayOfWeek <= Calendar.THURSDAY) {
                    // de martes a jueves
                    resolved = absoluteDate.addDays(Calendar.MONDAY - dayOfWeek);	// el lunes anterior
                } else if (dayOfWeek == Calendar.FRIDAY) {
                    resolved = absoluteDate.addDays(3);	// si es viernes, el lunes siguiente
                    
                } else {	
                    // es sabado, domingo o lunes
                    resolved = absoluteDate;
                }
                resolvedDates.put(key, resolved);
            }
            // The date matches only its observed day, not the configured day, once the two differ.
            return date.equals(resolved);
        }
        
        public AbsoluteDate getResolvedDate(int year) {
            Integer key = new Integer(year);
            return (AbsoluteDate) resolvedDates.get(key);
        }
        
        public String toString() {
            NumberFormat nf = new DecimalFormat("00");
            return nf.format(day) + "/" + nf.format(month) + ": " + years;
        }
    }
}
