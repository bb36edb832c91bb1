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
import java.util.Set;
import java.util.TreeMap;

/**
 * Represents absolute dates. This class simplifies and implements useful date operations like
 * compare or difference, which are difficult to solve using Java date manipulation.
 * <br><br>
 * Example:
 * <pre>
 *         AbsoluteDate myBirthDate = new AbsoluteDate( 1, 1, 2000 ); // January 1st 2000.
 *         AbsoluteDate today = new AbsoluteDate(); // Current date.
 *         int[] diffs = today.diff( myBirthDate ); // diffs[0] = Years, diffs[1] = Months, diffs[2] = Days.
 *         System.out.println( "I am " + diffs[0] + " years, " + diffs[1] + " months and " + diffs[2] + " days old!" );
 *         // Sample output: I am 10 years, 1 months and 30 days old!
 *         
 *         int nDays = today.diff( myBirthDate, AbsoluteDate.DAYS );
 *         System.out.println( "I have lived " + nDays + " days!" );
 *         // Sample output: I have lived 3684 days!
 * </pre>
 *
 * <b><u>Configuration file</u></b><br><br>
 * <code>AbsoluteDate</code> is able to work with the public and company-defined holidays,
 * so that you can verify if an absolute date is a holiday or not, and with that
 * particular information you can also calculate dates of interest.
 * <br><br>
 * The supported holidays in the configuration file can be fixed-date, on the same
 * day and month every year, or ruled. A ruled holiday will be resolved, that is,
 * depending on the weekday on which it lies in a given year, it may be moved to another day.
 * <br><br>
 * The <i>configuration</i> file must be located in <i>/etc</i> directory and it must be
 * called <i>holidays.conf</i>, but it could be also placed in a Jar or in the classpath.
 * You must follow the following rules:
 * <ul>
 *	<li> dd/MM/ranges format for fixed-date holidays, one per line
 *	<li> dd/MM/ranges format for ruled holidays, each range followed by a 'less-than' sign (<)
 *	<li> If multiple valid date ranges are given, they need to be separated by ','
 *	<li> Lines with invalid format are ignored and logged if debug is enabled
 *	<li> Wildcard is the star (*) so '[year]-[year]' can be written as '*-[year]', '[year]-*' or '*'
 * 	<li> Look up the sample file for it
 * </ul>
 * 
 * <b><u>Holiday configuration file sample</u></b><br><br>
 * 
 * Filename: <i>/etc/holidays.conf</i>:<br>
 * <code>
 * 		01/01/1900-*
 *		29/07/2000-*
 *		29/07/1900-1999
 *		19/09/1900-*
 *		20/09/1900-*
 *		21/09/1900-*
 *		25/12/1950-*
 *		25/12/*-1949
 *		08/12/1900-*<
 *		15/05/1900-1949<,1970-1988<,2000-2010<
 * </code> 
 *
 */
public class AbsoluteDate implements Serializable, Comparable {

	private static final long serialVersionUID = -5949443234003657035L;

	public static final int DMY = 1;     // Day / Month / Year
	public static final int MDY = 2;     // Month / Day / Year
	public static final int YMD = 3;     // Year / Month / Day
	
	public static final int YEARS = 0;   // Years considering number of days in a leap year.
	public static final int MONTHS = 1;  // Months considering number of days in a month (28, 30 or 31).
	public static final int DAYS = 2;    // Days.

	public static final int MONTHS_PER_YEAR = 12;
	public static final int DAYS_PER_YEAR = 365;
	public static final int NDAYS_PER_MONTH = 30;
	public static final int[] DAYS_PER_MONTH = { 31,28,31,30,31,30,31,31,30,31,30,31 };
	public static final int FEBRUARY = 1;
	
	public static final String[] monthNames = { "Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre" };
	public static final String[] shortMonthNames = { "Ene", "Feb", "Mar", "Abr", "May", "Jun", "Jul", "Ago", "Sep", "Oct", "Nov", "Dic" };
	public static final String[] dayNames = { "Domingo", "Lunes", "Martes", "Mi\u00e9rcoles", "Jueves", "Viernes", "S\u00e1bado" };
	public static final String[] shortDayNames = { "Do", "Lu", "Ma", "Mi", "Ju", "Vi", "Sa" };

	private static final int[] accumulatedDays = new int[ MONTHS_PER_YEAR ];
	private static final String CONFIG_FILENAME = "/etc/holidays.conf"; // Configuration file.
	private static final int MIN_YEAR = 1900;
	private static final int MAX_YEAR = 9999;
	private static final Map fixedHolidays = new TreeMap(); // [Integer, List< Range > ], Key = 100 * MM + DD, Value = yearRanges.
	private static final List ruledHolidays = new ArrayList(); // [RuledHoliday]
	private static CacheMonitor holidaysMonitor = null; // Holidays cache monitor.
	
	// Activate debugging to System.err?:
	private static final boolean debug = Boolean.getBoolean( "debug" ) || Boolean.getBoolean( "AbsoluteDate.debug" );
	
	// Initialize some static structures:
	static {
		
		// Load public and company holidays:
		loadHolidays();
		
		// accumulatedDays[i] is the count of days before month i+1 in a non-leap year, e.g. [0]=0,
		// [1]=31, [2]=59; getDayOfYear adds the leap day itself.
		int accumulated = 0;
		
		for( int i = 0; i < accumulatedDays.length; i++ ) {
			accumulatedDays[ i ] = accumulated;
			accumulated += DAYS_PER_MONTH[ i ];
		}
	}
	
	private static void loadHolidays() {

		InputProvider inputProvider = new InputProvider();
		BufferedReader reader = inputProvider.getBufferedReader( CONFIG_FILENAME, "AbsoluteDate.configFile" );
		
		if( reader == null ) {
			if( debug ) System.err.println( "AbsoluteDate: No holidays were loaded." );
			return; // No reader / no holidays.
		} 
		else if( debug ) {
			System.err.println( "AbsoluteDate: Holidays configuration file:" );
			System.err.println( "    Source name : " + inputProvider.getSourceName() );
			System.err.println( "    Logical path: " + inputProvider.getLogicalPath() );
			System.err.println( "    Physical path: " + inputProvider.getPhysicalPath() );
		}
		
		String[] lines = null;
		
		try {
			lines = inputProvider.loadLines( reader );
		}
		catch( IOException ioe ) {

			if( debug ) {
				ioe.printStackTrace( System.err );
				System.err.println( "AbsoluteDate: No holidays were loaded." );
			}

			return; // I/O error / no holidays.
		}
		finally {
			try {
				reader.close();
			}
			catch( IOException ioe ) {
			}
		}
						
		// Both tables are cleared only after the lines were read, so a missing or unreadable file
		// on reload leaves the previous holidays in place.
		fixedHolidays.clear();
		ruledHolidays.clear();
		
		Parser limitParser = new SimpleParser();

		for( int i = 0; i < lines.length; i++ ) {
			
			String line = lines[ i ]; // Example: 18/09/1940-*

			try {
				// Simple verification:
				if( line.charAt( 2 ) != '/' || line.charAt( 5 ) != '/' ) continue;

				int day = Integer.parseInt( line.substring( 0, 2 ) );
				int month = Integer.parseInt( line.substring( 3, 5 ) );
				// Fixed holidays are keyed as 100 * month + day, e.g. 15/05 becomes 515, so the
				// TreeMap keeps them in calendar order.
				Integer key = new Integer( 100 * month + day );
				// Everything after index 5 is the list of year ranges, e.g.
				// "1900-1949<,1970-1988<" gives two tokens that are handled independently.
				String[] tokens = line.substring( 6 ).split( "," ); // Ignores day/month from index [0,5].

				for( int j = 0; j < tokens.length; j++ ) {

					String token = tokens[ j ];
					
					// A token ending in '<' makes the same day/month a ruled holiday for that
					// range; other tokens on the same line stay fixed, so one line can mix both
					// kinds.
					if( token.endsWith( "<" ) ) {
						
						// Ruled holiday token, example: 1900-1999<
						token = token.substring( 0, token.length() - 1 ); // Ignore last char.
						// Each ruled token becomes its own RuledHoliday entry, so a line with
						// three ruled ranges adds three entries.
						Range years = new Range( token, MIN_YEAR, MAX_YEAR, limitParser );
						RuledHoliday ruledHoliday = new RuledHoliday( day, month, years );
						ruledHolidays.add( ruledHoliday );
					}
					else {

						// Fixed holiday:
						Range range = new Range( token, MIN_YEAR, MAX_YEAR, limitParser );
						List ranges = (List) fixedHolidays.get( key );  // Fixed holidays are mapped by key (multiple ranges).
						
						if( ranges == null ) {
							ranges = new ArrayList();
							fixedHolidays.put( key, ranges );
						}

						ranges.add( range );
					}
				}
			}
			catch( Exception e ) { // NumberFormatException, ArrayOutOfBounds, etc.
				if( debug )	System.err.println( "AbsoluteDate: Bad line '" + line + "' " +
						"in '" + CONFIG_FILENAME + "' " + "file/resource was ignored." );
			}
		}
		
		if( debug ) {
			
			System.err.println();
			System.err.println( "AbsoluteDate: Configured Holidays:" );
			System.err.println();
			System.err.println( "  Fixed:" );
		
			// Print fixed holiday dates:
			Set keys = fixedHolidays.keySet();
			Iterator keyIterator = keys.iterator();
			NumberFormat nf = new DecimalFormat( "00" );
			
			while( keyIterator.hasNext() ) {
				
				Integer key = (Integer) keyIterator.next();
				List ranges = (List) fixedHolidays.get( key );
				// Reverses the key encoding: 1225 gives day 25 and month 12.
				int day = key.intValue() % 100;
				int month = key.intValue() / 100;
				
				System.err.print( "    " + nf.format( day ) + "/" + nf.format( month ) + ":" );
				
				for( int i = 0; i < ranges.size(); i++ ) {
					System.err.print( " " + ranges.get( i ) );
				}
				
				System.err.println();
			}
	
			System.err.println();
			System.err.println( "  Ruled:" );
	
			// Print ruled holiday dates:
			for( int i = 0; i < ruledHolidays.size(); i++ ) {
				System.err.println( "    " + ruledHolidays.get( i ) );
			}
	
			System.err.println();
		}
		
		/* Start watching the file for changes. */
		holidaysMonitor = null;
		
		try {
			// The monitor watches the physical path, so holidays loaded from a jar or classpath
			// entry may not be watchable; then the IOException leaves holidaysMonitor null and no
			// reload ever happens.
			holidaysMonitor = new FileCacheMonitor( inputProvider.getPhysicalPath() );
		}
		catch( IOException ioe ) {
			// Unable to monitor the cache entry:
			if( debug ) ioe.printStackTrace( System.err );
		}

		// Notify that the data was initially loaded (now it is up to date):
		if( holidaysMonitor != null ) {
			// Marks the current contents as up to date so needsReload reports only later changes.
			holidaysMonitor.dataLoaded();
		}
	}

	private int day;   // 1 - 31
	private int month; // 1 - 12
	private int year;  // 1 or greater

	/**
	 * Creates a new <i>AbsoluteDate</i> instance representing current date.
	 */
	public AbsoluteDate() {
		this( new Date() );
	}

	/**
	 * Creates a new <i>AbsoluteDate</i> instance based on elements provided. These elements must define a valid Gregorian calendar date.
	 * @param day Day of month.
	 * @param month Number of month (1 - 12).
	 * @param year Year.
	 * @exception IllegalArgumentException The date provided is invalid (wrong number of days for that month, invalid month, etc).
	 */
	public AbsoluteDate( int day, int month, int year ) {
		// Rejects impossible dates up front; every other instance method assumes day, month and
		// year are valid.
		checkDate( day, month, year );
		this.day = day;
		this.month = month;
		this.year = year;
	}

	/**
	 * Creates a new <i>AbsoluteDate</i> instance based on the instant passed as parameter (default timezone).
	 * @param date Instant to be used in this instance creation.
	 * @see Calendar
	 */
	public AbsoluteDate( long date ) {
		this( new Date( date ) );
	}
	
	/**
	 * Creates a new <i>AbsoluteDate</i> instance based on the <i>date</i> passed as parameter (default timezone).
	 * @param date Date to be used in this instance creation.
	 * @see Calendar
	 */
	public AbsoluteDate( Date date ) {
		// Uses the default time zone, so the same instant can yield different days on machines in
		// different zones.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime( date );
		this.day = calendar.get( Calendar.DAY_OF_MONTH );
		this.month = calendar.get( Calendar.MONTH ) + 1;
		this.year = calendar.get( Calendar.YEAR );
	}

	/**
	 * Creates a new <i>AbsoluteDate</i> instance based on the <i>aDate</i> provided as parameter (copy).
	 * @param aDate Date to be copied and used as instance creation.
	 * @see Calendar
	 */
	public AbsoluteDate( AbsoluteDate aDate ) {
		this.day = aDate.day;
		this.month = aDate.month;
		this.year = aDate.year;		
	}
	
	/**
	 * Creates a new <i>AbsoluteDate</i> instance based on the string passed as parameter and the default date format (DMY).
	 * @param date String representing the date.
	 * @exception IllegalArgumentException The date provided doesn't belong to Gregorian calendar.
	 * @see #AbsoluteDate(String, int)
	 */
	public AbsoluteDate( String date ) {
		this( date, DMY );	
	}

	/**
	 * Creates a new <i>AbsoluteDate</i> instance based on the string and date format passed as parameters.
	 * @param date String representing the date.
	 * @param dateFormat DMY, MDY or YMD.
	 * @exception IllegalArgumentException The date provided doesn't belong to Gregorian calendar, or invalid format is passed.
	 * @see #AbsoluteDate(String)
	 */
	public AbsoluteDate( String date, int dateFormat ) {
		
		int separatorLength;
		
		// Only 10-character input (with separators) or 8-character input (without) is accepted;
		// e.g. "01/02/2000" or "01022000".
		if( date.length() == 10 ) {
			separatorLength = 1;
		}
		else if( date.length() == 8 ) {
			separatorLength = 0;
		}
		else {
			throw new IllegalArgumentException( "Invalid date value '" + date + "'." );
		}
		
		int day, month, year;
		
		if( dateFormat == DMY ) {
			// Both separators must be the same character, '/' or '-'; "01/02-2000" is rejected.
			if( separatorLength == 1 ) checkSeparators( date, 2, 5 );
			day = getValue( date, 0, 2 );
			month = getValue( date, 2 + separatorLength, 2 );
			// With separators the year starts at 6 (4 + 2), without them at 4.
			year = getValue( date, 4 + (2 * separatorLength), 4 );
		}
		else if( dateFormat == MDY ) {
			if( separatorLength == 1 ) checkSeparators( date, 2, 5 );
			month = getValue( date, 0, 2 );
			day = getValue( date, 2 + separatorLength, 2 );
			year = getValue( date, 4 + (2 * separatorLength), 4 );
		}
		else if( dateFormat == YMD ) {
			if( separatorLength == 1 ) checkSeparators( date, 4, 7 );
			year = getValue( date, 0, 4 );
			month = getValue( date, 4 + separatorLength, 2 );
			// For YMD the day starts at 8 with separators and at 6 without.
			day = getValue( date, 6 + (2 * separatorLength), 2 );
		}
		else {
			throw new IllegalArgumentException( "Invalid date format." );
		}
		
		checkDate( day, month, year );
	
		this.day = day;
		this.month = month;
		this.year = year;
	}

	/**
	 * Verifies that the string has legal separators in the locations specified. These must be '/' or '-'.
	 * @param date String containing a date in format <i>DD/MM/YYYY</i>, <i>MM/DD/YYYY</i> or <i>YYYY/MM/DD</i>.
	 * @param firstIndex First separator location (index).
	 * @param secondIndex Second separator location (index).
	 */
	private void checkSeparators( String date, int firstIndex, int secondIndex ) {

		char ch0 = date.charAt( firstIndex );
		char ch1 = date.charAt( secondIndex );
		
		if( ch0 == ch1 && ( ch0 == '/' || ch0 == '-' ) ) {
			return;
		}

		throw new IllegalArgumentException( "Invalid date separator '" + date + "'." );
	}

	/**
	 * Wraps the parse error as IllegalArgumentException so callers see one exception type for bad
	 * input.
	 */
	private int getValue( String date, int pos, int length ) {
		try {
			return Integer.parseInt( date.substring( pos, pos + length ) );
		}
		catch( NumberFormatException e ) {
			throw new IllegalArgumentException( "Invalid date value '" + date + "'." );
		}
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
		Calendar calendar = Calendar.getInstance();
		calendar.set( year, month - 1, day );
		return calendar.getTime();
	}

	/**
	 * Returns a unique integer representing the year and month (YYYY + MM).
	 */
	public int getPeriod() {
		// Example: March 2005 gives 200503; this sorts in time order.
		return 100 * year + month;
	}
	
	public int getDaysOfMonth() {
		return getDaysOfMonth( month, year );
	}
	
	/**
	 * Returns a date representing the first day of the date (day = 1, same month and year).
	 * @return This date represented as the first day of the month.
	 */
	public AbsoluteDate getFirstDay() {
		return new AbsoluteDate( 1, month, year );
	}

	/**
	 * Returns a date representing the last day of the date (day = X, same month and year).
	 * @return This date represented as the last day of the month.
	 */
	public AbsoluteDate getLastDay() {
		return new AbsoluteDate( getDaysOfMonth(), month, year );
	}
	
	public int hashCode() {
		// Equal dates give equal hashes, which is all equals requires; distinct dates may collide.
		return 1000 * year + 10 * month + day;
	}
	
	/**
	 * Returns true if the object passed as parameter is another
	 * <i>AbsoluteDate</i> instance (or subclass), false otherwise.
	 * @param o Object with which this <i>AbsoluteDate</i> will be compared/tested.
	 * @return true if the object passed as parameter is <i>AbsoluteDate</i> instance,
	 * and if they represent the same date.
	 */
	public boolean equals( Object o ) {
		
		if( !( o instanceof AbsoluteDate ) ) return false;
		
		AbsoluteDate aDate = (AbsoluteDate) o;
		
		if( year == aDate.year && month == aDate.month && day == aDate.day ) return true;
		
		return false;
	}

	/**
	 * Returns this date as a string representing DMY format. The default separator is '/',
	 * which will be used to create a DMY date, that is, 10 characters on DD/MM/YYYY format.
	 * @return This date as a string representing DMY format.
	 * @see #toString(String)
	 */
	public String toString() {
		return toString( DMY );
	}
	
	/**
	 * Returns this date as a string representing DMY format, using the specified separator.
	 * @param separator String acting as separator that will be used in the date string.
	 * @return This date as a string representing DMY format.
	 * @see #toString(int, String)
	 */
	public String toString( String separator ) {
		return toString( DMY, separator );
	}
	
	/**
	 * Returns this date as a string representing date format passed as parameter. The default separator is '/',
	 * which will be used to create a date of 10 characters, that is,
	 * <i>DD/MM/YYYY</i>, <i>MM/DD/YYYY</i> or <i>YYYY/MM/DD</i>.
	 * @param format DMY, MDY or YMD.
	 * @return This date as a string representing format passed as parameter.
	 * @exception IllegalArgumentException Invalid format is passed.
	 * @see #toString(int, String)
	 */
	public String toString( int format ) {
		return toString( format, "/" );
	}

	/**
	 * Returns this date as a string representing date format and separator passed as parameters.
	 * If the date is a <b>DMY</b> date, then it will be of 10 characters: DD/MM/YYYY.
	 * Then, this method will return the string in format requested (<b>DMY</b>, 10 chars,
	 * <b>MDY</b>, 10 chars, or <b>YMD</b>, 10 chars).
	 * @param format DMY, MDY or YMD.
	 * @param separator String used as date separator.
	 * @return This date as a string representing format and separator passed as parameters.
	 * @exception IllegalArgumentException Invalid format is passed.
	 */
	public String toString( int format, String separator ) {
		
		NumberFormat nf2 = new DecimalFormat( "00" );
		NumberFormat nf4 = new DecimalFormat( "0000" );
		
		String day = nf2.format( this.day );   // Default format: DD.
		String month = nf2.format( this.month ); // Default format: MM.
		// Years below 1000 are zero-padded, e.g. 5 becomes "0005", so the result stays 10
		// characters with a one-character separator.
		String year = nf4.format( this.year );
		
		if( format == DMY ) {
			return day + separator + month + separator + year;
		}
		else if( format == MDY ) {
			return month + separator + day + separator + year;
		}
		else if( format == YMD ) {
			return year + separator + month + separator + day;
		}
		else {
			throw new IllegalArgumentException( "Invalid date format specified." );
		}
	}
	
	/**
	 * Returns this date's period (year and months) as a string representing <i>MM/YYYY</i> format.
	 * @return This date against a string indicating just the period in <i>MM/YYYY</i> format (7 chars).
	 */
	public String periodToString() {

		NumberFormat nf2 = new DecimalFormat( "00" );
		NumberFormat nf4 = new DecimalFormat( "0000" );
		
		return nf2.format( month ) + "/" + nf4.format( year );
	}
	
	/**
	 * Adds the amount of years passed as parameter to this date and returns the new calculated date.
	 * This date will remain unchanged. This operation is fully supported for February 29 returning February 28.
	 * <br><br>
	 * For example, <i>29/02/2000.addYears(+1) = 28/02/2001</i>, <i>28/02/2001.addYears(-1) = 28/02/2000</i>, etc.
	 * @param years Number of years that will be added to this date (<b>+</b>) or subtracted (<b>-</b>).
	 * @return The new date obtained by this addition.
	 * @exception IllegalArgumentException If illegal values are calculated.
	 */
	public AbsoluteDate addYears( int years ) {

		int day = this.day;
		int month = this.month;
		// Only 29 February can overflow into a non-leap year, so stepping back one day is enough:
		// 29/02/2000 + 1 year gives 28/02/2001.
		int year = this.year + years;
		int nDays = getDaysOfMonth( month, year );

		if( nDays < day ) {
			day--;
		}
		
		return new AbsoluteDate( day, month, year );
	}

	/**
	 * Adds the amount of months passed as parameter to this date and returns the new calculated date.
	 * This date will remain unchanged.
	 * If the day is greater than the number of days in the new month, it will be normalized.
	 * For example, 31/01/2000 + 1 = 29/02/2000, 29/03/2001 - 1 = 28/02/2001, etc.
	 * @param months Number of months that will be added to this date (<b>+</b>) or subtracted (<b>-</b>).
	 * @return The new date obtained by this addition.
	 * @exception IllegalArgumentException Illegal values were calculated.
	 */
	public AbsoluteDate addMonths( int months ) {

		int newDay = day;
		int newMonth = 0;
		int newYear = 0;
		
		// Java division truncates toward zero, so -14 months gives years = -1 and months = -2
		// below.
		int years = months / MONTHS_PER_YEAR;

		newYear = year + years;

		months = months % MONTHS_PER_YEAR;

		int aMonths = month + months;
		
		// Example: month 1 with months = -2 gives aMonths = -1, so newMonth = 11 of the previous
		// year.
		if( aMonths <= 0 ) {
			newMonth = MONTHS_PER_YEAR + aMonths; // 0 or negative values are considered
			newYear--;
		}
		else if( aMonths <= MONTHS_PER_YEAR ) {
			newMonth = aMonths;
		}
		else {
			// Because months was reduced mod 12, aMonths is at most 23 here, so one year carry is
			// enough; e.g. 11 + 3 = 14 gives February of the next year.
			newMonth = aMonths % MONTHS_PER_YEAR; // 12 or greater values are considered
			newYear++;
		}
		
		int nDays = getDaysOfMonth( newMonth, newYear );
		
		// Clamps to the last day of the target month: 31/01/2000 + 1 month gives 29/02/2000.
		if( nDays < day ) {
			newDay = nDays; // Special case.
		}
		
		return new AbsoluteDate( newDay, newMonth, newYear );
	}

	/**
	 * Adds the amount of days passed as parameter to this date and returns the new calculated date.
	 * This date will remain unchanged.
	 * @param days Number of days that will be added to this date (<b>+</b>) or subtracted (<b>-</b>).
	 * @return The new date obtained by this addition.
	 * @exception IllegalArgumentException Illegal values were calculated.
	 */
	public AbsoluteDate addDays( int days ) {
		
		// Walks month by month from the first day of this month, taking each month's real length:
		// 31/01/2001 + 30 gives 02/03/2001.
		AbsoluteDate aDate = getFirstDay();
		int newDay = day + days;

		while( newDay > aDate.getDaysOfMonth() ) {
			newDay -= aDate.getDaysOfMonth();
			aDate = aDate.addMonths( +1 );
		}

		// Negative offsets that fall before day 1 borrow from the previous months, e.g. day 3 - 5
		// in March 2001 gives 26 February.
		while( newDay <= 0 ) {
			aDate = aDate.addMonths( -1 );
			newDay += aDate.getDaysOfMonth();
		}
		
		return new AbsoluteDate( newDay, aDate.month, aDate.year );
	}

	/**
	 * Compares this date with another and returns true if this date lies
	 * before the another date (equals is false).
	 * @param aDate Date to be compared.
	 * @return true if this date lies before the another date.
	 */
	public boolean before( AbsoluteDate aDate ) {
		
		if( compareTo( aDate ) < 0 ) return true;
		
		return false;
	}

	/**
	 * Compares this date with another and returns true if this date lies
	 * after the another date (equals is false).
	 * @param aDate Date to be compared.
	 * @return true if this date lies after the another date.
	 */
	public boolean after( AbsoluteDate aDate ) {

		if( compareTo( aDate ) > 0 ) return true;
		
		return false;
	}

	/**
	 * Compares two <i>AbsoluteDate</i> instances.
	 * @param object AbsoluteDate instance to be compared with this date.
	 * @see Comparable
	 */
	public int compareTo( Object object ) {
		
		if( !( object instanceof AbsoluteDate ) ) {
			throw new ClassCastException( "'AbsoluteDate' instance was expected." );
		}
		
		AbsoluteDate aDate = (AbsoluteDate) object;
		// The result is the difference of fields, not just its sign; e.g. 2005 vs 2000 returns 5.
		int cmp = this.year - aDate.year;
			
		if( cmp != 0 ) return cmp;
			
		cmp = this.month - aDate.month;
			
		if( cmp != 0 ) return cmp;
			
		return this.day - aDate.day;
	}
	
	private void checkDate( int day, int month, int year ) {
		
		if( year < 1 ) {
			throw new IllegalArgumentException( "invalid year value '" + year + "'." );
		}

		if( month < 1 || month > MONTHS_PER_YEAR ) {
			throw new IllegalArgumentException( "invalid month value '" + month + "'." );
		}

		// month is now 1 - 12:
		int nDays = getDaysOfMonth( month, year );
		
		if( day < 1 || day > nDays ) { 
			throw new IllegalArgumentException( "invalid day value '" + day + "'." );				
		}
	}

	/**
	 * Takes month as 1 to 12; the decrement makes it the array index, which is why FEBRUARY is 1.
	 */
	private int getDaysOfMonth( int month, int year ) {

		--month;  // Normalize month to 0 - 11 index.

		if( month != FEBRUARY ) { // Not February.
			return DAYS_PER_MONTH[ month ];
		}
		
		return ( isLeapYear( year ) ? DAYS_PER_MONTH[ FEBRUARY ] + 1 : DAYS_PER_MONTH[ FEBRUARY ] );
	}

	public boolean isLeapYear() {
		return isLeapYear( year );
	}

	private boolean isLeapYear( int year ) {

		// Gregorian rule: 2000 and 2004 are leap years, 1900 is not.
		if( year % 4 == 0 && ( year % 100 != 0 || year % 400 == 0 ) ) return true;

		return false;
	}

	/**
	 * Equivalent to call diff( fromDate, YEARS ).
	 * @see #diff(AbsoluteDate, int)
	 */
	public int diffYears( AbsoluteDate fromDate ) {
		return diff( fromDate, YEARS );
	}

	/**
	 * Equivalent to call diff( fromDate, MONTHS ).
	 * @see #diff(AbsoluteDate, int)
	 */
	public int diffMonths( AbsoluteDate fromDate ) {
		return diff( fromDate, MONTHS );
	}

	/**
	 * Equivalent to call diff( fromDate, DAYS ).
	 * @see #diff(AbsoluteDate, int)
	 */
	public int diffDays( AbsoluteDate fromDate ) {
		return diff( fromDate, DAYS );
	}
	
	/**
	 * Calculates the distance between two absolute dates.
	 * For example:
	 * <br>
	 * <i>aDate1 = new AbsoluteDate( 1,1,2000 )</i><br>
	 * <i>aDate2 = new AbsoluteDate( 30,11,2002 )</i><br>
	 * a call to <i>aDate2.diff( aDate1, MONTHS )</i> or <i>aDate2.diff( aDate1, 1 )</i>
	 * will return 34, which is the number of full months in distance (2 years, that is 24 months,
	 * plus 10 months).<br>
	 * If the last date lies before the first one, an <b>IllegalArgumentException</b> will be raised.
	 * <br>
	 * @param fromDate Date from which the calculation will start.
	 * @param timeUnit YEARS, MONTHS or DAYS.
	 * @return The distance between this date and the date passed as parameter, in the time unit specified.
	 * @exception IllegalArgumentException The last date lies before the first one.
	 * @see #diff(AbsoluteDate)
	 */
	public int diff( AbsoluteDate fromDate, int timeUnit ) {

		if( timeUnit == DAYS ) {
			return calculateDiffDays( fromDate );
		}

		int[] results = diff( fromDate );

		if( timeUnit == YEARS ) {
			return results[ 0 ];
		}
		else if( timeUnit == MONTHS ) {
			// Full months only: 2 years and 10 months give 34.
			return ( MONTHS_PER_YEAR * results[ 0 ] ) + results[ 1 ];
		}
		else {
			throw new IllegalArgumentException( "Invalid time unit." );
		}
	}

	/**
	 * Calculates the distance between two absolute dates in terms of years, months and days.
	 * For example:
	 * <br>
	 * <i>fromDate = new AbsoluteDate( 1, 1, 1900 )</i><br>
	 * <i>this = new AbsoluteDate( 1, 1, 2000 )</i><br>
	 * a call to <i>this.diff( fromDate )</i>
	 * will return an array of elements: [0] = 100, [1] = 0, [2] = 0. In terms of days,
	 * the result of <i>this.diff( fromDate, 2 )</i> will be 36524.<br><br>
	 * 
	 * The time difference is to be taken from <i>this</i> date and will be measured forward in time.
	 * Note <i>this</i> value should be a greater date than the one passed by argument (<i>fromDate</i>);
	 * otherwise an <i>IllegalArgumentException</i> will be thrown.<br>
	 * 
	 * @param fromDate Date from which the calculation will start.
	 * @return An array containing the time distance values:
	 * <ul>
	 * 	<li> result[ 0 ] = years.
	 * 	<li> result[ 1 ] = months.
	 * 	<li> result[ 2 ] = days.
	 * </ul>
	 * @exception IllegalArgumentException The last date lies before the first one.
	 * @see #diffYears(AbsoluteDate)
	 * @see #diffMonths(AbsoluteDate)
	 * @see #diffDays(AbsoluteDate)
	 */
	public int[] diff( AbsoluteDate fromDate ) {
		
		if( before( fromDate ) ) {
			throw new IllegalArgumentException( "'From Date' " + fromDate + " " +
					"must be lower or equal than " + "'To Date' " + this + "." );
		}
		
		int[] results = new int[ 3 ];

		// The years, months and days are borrowed in that order; each borrow lowers the next
		// larger unit by one.
		results[ 0 ] = year - fromDate.year;

		if( month >= fromDate.month ) {
			results[ 1 ] = month - fromDate.month;
		}
		else {
			// Example: from November to February gives 12 - 11 + 2 = 3 months, one year fewer.
			results[ 1 ] = MONTHS_PER_YEAR - fromDate.month + month;
			results[ 0 ]--;
		}

		if( day >= fromDate.day ) {
			results[ 2 ] = day - fromDate.day;
		}
		else {
			// Especial logic for the "month portion":
			int nDays = addMonths( -1 ).getDaysOfMonth();
			
			if( nDays < fromDate.day ) {
				// The previous month is shorter than the starting day: only the days of this month count.
				results[ 2 ] = day;
			}
			else {
				results[ 2 ] = (nDays - fromDate.day) + day;
			}
			
			// Borrowing a month from zero months wraps to 11 months and one year fewer.
			if( results[ 1 ] > 0 ) {
				results[ 1 ]--;
			}
			else {
				results[ 1 ] = 11;
				results[ 0 ]--;
			}
		}

		return results;
	}

	/**
	 * Calculates the total number of days between two dates, taking into account non-leap and
	 * leap years.
	 * @param fromDate Date from which the calculation will start.
	 * @return The number of days between two dates.
	 */
	private int calculateDiffDays( AbsoluteDate fromDate ) {
		
		if( before( fromDate ) ) {
			throw new IllegalArgumentException( "'From Date' " + fromDate + " " +
					"must be lower or equal than " + "'To Date' " + this + "." );
		}
	
		// Both day-of-year values are 1-based, so their difference is the day count within a year.
		int fromDays = fromDate.getDayOfYear();
		int toDays = this.getDayOfYear();
		int result = 0;
		
		if( debug ) {
			System.err.println( "calculateDiffDays: fromDate=" + fromDate );
			System.err.println( "calculateDiffDays: toDate=" + this );
			System.err.println( "calculateDiffDays: fromDays=" + fromDays );
			System.err.println( "calculateDiffDays: toDays=" + toDays );
		}
		
		if( this.year == fromDate.year ) {
			// Same year calculation: toDays - fromDays:
			result = toDays - fromDays;
			if( debug ) System.err.println( "calculateDiffDays: result=" + result );
			return result;
		}

		// Days from fromDate to the end of its year:
		fromDays = fromDate.getDaysOfYear() - fromDays;

		// Total days between years (including leap years):
		int daysBetweenYears = 0;
		// Adds whole years strictly between the two years, counting 366 for each leap year.
		for( int year = fromDate.year + 1; year < this.year; year++ ) {
			daysBetweenYears += getDaysOfYear( year );
		}

		result = fromDays + daysBetweenYears + toDays;

		if( debug ) {
			System.err.println( "calculateDiffDays: fromDays*: " + fromDays );
			System.err.println( "calculateDiffDays: [" + (fromDate.year + 1) +
					"," + (this.year - 1) + "]" );
			System.err.println( "calculateDiffDays: daysBetweenYears=" + daysBetweenYears );
			System.err.println( "calculateDiffDays: result=" + result );
		}
				
		return result;
	}
	
	/**
	 * Returns the number of days in the year of the date. If it lies on a leap year, the returned value
	 * will be 366, otherwise the returned value will be 365.
	 * @return The number of days in the year of the date (365 or 366).
	 */
	public int getDaysOfYear() {
		return getDaysOfYear( year );
	}

	private int getDaysOfYear( int year ) {
		return ( isLeapYear( year ) ? DAYS_PER_YEAR + 1 : DAYS_PER_YEAR );
	}
	
	/**
	 * Returns the time elapsed between this date and current date (values in the
	 * time unit specified).
	 * @param timeUnit YEARS, MONTHS or DAYS.
	 * @return The time elapsed between this date and current date.
	 * @exception IllegalArgumentException The last date lies before the first one.
	 * @see #elapsedTime(AbsoluteDate, int)
	 * @see #diff(AbsoluteDate, int)
	 */
	public int elapsedTime( int timeUnit ) {
		return elapsedTime( new AbsoluteDate(), timeUnit );
	}

	/**
	 * Returns the time elapsed between this date and date provided (values in the
	 * time unit specified).<br>
	 * <b>Example:</b>
	 * <br>
	 * <i>aDate1 = new AbsoluteDate( 1, 1, 2000 )</i><br>
	 * <i>aDate2 = new AbsoluteDate( 7, 7, 2000 )</i><br>
	 * The call to <i>aDate1.elapsedTime( aDate2, AbsoluteDate.MONTHS )</i> will return 6.
	 * <br><br>
	 * If the last date lies before the first one, an 
	 * <b>IllegalArgumentException</b> will be raised.
	 * <br>
	 * @param toDate Date against which this will be compared.
	 * @param timeUnit YEARS, MONTHS or DAYS.
	 * @return The time elapsed between this date and the date provided in the time unit specified.
	 * @exception IllegalArgumentException The last date lies before the first one.
	 * @see #elapsedTime(int)
	 * @see #diff(AbsoluteDate, int)
	 */
	public int elapsedTime( AbsoluteDate toDate, int timeUnit ) {
		return toDate.diff( this, timeUnit );
	}

	/**
	 * Returns the time elapsed between this date and current date as years, months and days.
	 * @return The time elapsed between this date and current date (Years, Month and Days array).
	 * @exception IllegalArgumentException The last date lies before the first one.
	 * @see #elapsedTime(AbsoluteDate)
	 * @see #elapsedTime(int)
	 * @see #diff(AbsoluteDate)
	 */
	public int[] elapsedTime() {
		return elapsedTime( new AbsoluteDate() );
	}

	/**
	 * Returns the time elapsed between this date and date provided as years, months and days.<br>
	 * <b>Example:</b>
	 * <br>
	 * <i>aDate1 = new AbsoluteDate( 1, 1, 2000 )</i><br>
	 * <i>aDate2 = new AbsoluteDate( 7, 7, 2000 )</i><br>
	 * The call to <i>aDate1.elapsedTime( aDate2 )</i> will return 0,6,6.
	 * <br><br>
	 * If the last date lies before the first one, an 
	 * <b>IllegalArgumentException</b> will be raised.
	 * <br>
	 * @param toDate Date against which this will be compared.
	 * @return The time elapsed between this date and the date provided as years, months and days.
	 * @exception IllegalArgumentException The last date lies before the first one.
	 * @see #elapsedTime(int)
	 * @see #elapsedTime(AbsoluteDate)
	 * @see #diff(AbsoluteDate)
	 */
	public int[] elapsedTime( AbsoluteDate toDate ) {
		return toDate.diff( this );
	}
	
	public String getMonthName() {
		return monthNames[ month - 1 ];
	}

	public String getShortMonthName() {
		return shortMonthNames[ month - 1 ];
	}

	public String getDayName() {
		// Calendar.DAY_OF_WEEK is 1 for Sunday, matching index 0 of dayNames.
		return dayNames[ getDayOfWeek() - 1 ];
	}
	
	public String getShortDayName() {
		return shortDayNames[ getDayOfWeek() - 1 ];
	}

	/**
	 * Returns the day of the week (1 to 7).<br>
	 * For instance, May 1st 2005 lies on Sunday and the return value will be 1.
	 * @return The day of the week as an integer weekday (Sunday = 1...Saturday = 7).
	 */
	public int getDayOfWeek() {
		
		Calendar calendar = Calendar.getInstance();
		// getDate carries the current time of day, but only the weekday is read, so the time does
		// not affect the result.
		calendar.setTime( getDate() );
		
		return calendar.get( Calendar.DAY_OF_WEEK );
	}

	/**
	 * Returns the current day of the year (Between 1 and 366).
	 * @return The current day of the year (Between 1 and 366).
	 */
	public int getDayOfYear() {

		int nDays = accumulatedDays[ month - 1 ];

		// In leap years, dates after February 29 have one more day:
		if( isLeapYear() ) {
			// The extra day only counts for dates strictly after 29 February; e.g. 01/03/2004
			// gives 59 + 1 + 1 = 61.
			AbsoluteDate aDate = new AbsoluteDate( 29, 2, year );
			if( after( aDate ) ) nDays++;
		}

		return nDays + day;
	}
	
	/**
	 * Returns true if the date is a work day. It is a particular day
	 * which is not a Saturday nor a Sunday neither a public holiday nor a company holiday.
	 * @return true if the date is a working day.
	 */
	public boolean isWorkday() {

		// Holiday checks lock fixedHolidays because checkHolidaysCacheConsistency may clear and
		// refill both tables; every reader of those tables locks the same object.
		synchronized( fixedHolidays ) {
			return _isWorkday( true );
		}
	}
	
	/**
	 * checkCache is false when the caller already holds the lock and checked the cache once, as in
	 * getNextWorkdays.
	 */
	private boolean _isWorkday( boolean checkCache ) {

		int dayOfWeek = getDayOfWeek();
		
		if( dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY ) {
			return false;
		}
		
		return !_isHoliday( checkCache );
	}
	
	/**
	 * Returns true if the date is a holiday. It is a particular day which is public (free)
	 * or company-defined holiday (the company doesn't work on that special date and its
	 * personnel receives the holiday compensation).
	 * @return true if the date is a holiday.
	 */
	public boolean isHoliday() {

		synchronized( fixedHolidays ) {
			return _isHoliday( true );
		}
	}
	
	private boolean _isHoliday( boolean checkCache ) {
	
		if( checkCache ) checkHolidaysCacheConsistency();
				
		Integer key = new Integer( 100 * getMonth() + getDay() );
		List ranges = (List) fixedHolidays.get( key );
		
		if( ranges != null ) {
					
			for( int r = 0; r < ranges.size(); r++ ) {
				
				Range range = (Range) ranges.get( r );
		
				if( range.include( year ) ) return true; // Holiday!
			}
		}
		
		// A ruled holiday matches only its resolved date, not its configured date.
		for( int i = 0; i < ruledHolidays.size(); i++ ) {
			RuledHoliday ruledHoliday = (RuledHoliday) ruledHolidays.get( i );
			if( ruledHoliday.match( this ) ) return true; // Holiday!
		}
			
		return false;
	}

	/**
	 * Returns the list of holidays existing till the end of current year.
	 * @return An array of dates, which is sorted from the first date to the last one.
	 * @see #getHolidays(int, int)
	 */
	public AbsoluteDate[] getHolidays() {
		// Ends at 31 December of this date's year.
		return getHolidays( DAYS_PER_MONTH[ 11 ], 12 );
	}
	
	/** 
	 * Returns the list of holidays which lie between this date and the <i>toDate</i>
	 * specified by the components <i>toDay</i> and <i>toMonth</i> (in this date's year), both inclusive.
	 * A fixed holiday is added if its year lies in one of its year ranges; a ruled holiday is added
	 * as its resolved date for this year.<br>
	 * If the <i>toDate</i> lies before this date, an empty array is returned.
	 * @param toDay Last date's day number.
	 * @param toMonth Last date's month number.
	 * @return An array of dates, which is sorted from the current <i>day</i> to the <i>toDate</i> informed.
	 * @exception IllegalArgumentException The date combination provides an invalid date.
	 * @see #getHolidays()
	 */
	public AbsoluteDate[] getHolidays( int toDay, int toMonth ) {
		
		// If the <toDate> lies before the current date,
		// then we do not make any search:
		AbsoluteDate toDate = new AbsoluteDate( toDay, toMonth, year );
		
		if( after( toDate ) ) {
			return new AbsoluteDate[ 0 ];
		}
		
		List holidays = new ArrayList();
		
		synchronized( fixedHolidays ) {
		
			checkHolidaysCacheConsistency();

			// Append all fixed holiday dates:
			Set keys = fixedHolidays.keySet();
			Iterator iterator = keys.iterator();
			
			while( iterator.hasNext() ) {
				
				Integer key = (Integer) iterator.next();
				int keyMonth = key.intValue() / 100;
				int keyDay = key.intValue() % 100;

				// A 29/02 key in a non-leap year makes this constructor throw, which ends the
				// whole call.
				AbsoluteDate candidateDate = new AbsoluteDate( keyDay, keyMonth, year );

				// If the candidateDate lies between the current date, inclusive, and other date, inclusive:
				if( compareTo( candidateDate ) <= 0 && candidateDate.compareTo( toDate ) <= 0 ) {

					List ranges = (List) fixedHolidays.get( key );
				
					if( ranges != null ) {
		
						for( int r = 0; r < ranges.size(); r++ ) {
		
							Range range = (Range) ranges.get( r );
		
							if( range.include( year ) ) {
								holidays.add( candidateDate ); // Holiday.
								// A date is added once even if several of its ranges include the
								// year.
								break; // from for r.
							}
						}
					}
				}

			}

			// Append all resolved ruled holiday dates:
			for( int i = 0; i < ruledHolidays.size(); i++ ) {

				RuledHoliday ruledHoliday = (RuledHoliday) ruledHolidays.get( i );

				AbsoluteDate candidateDate = new AbsoluteDate( ruledHoliday.day, ruledHoliday.month, year );
				// match is called only for its side effect of computing and caching the resolved
				// date for this year; getResolvedDate returns null when the year is outside the
				// holiday's ranges.
				ruledHoliday.match( candidateDate );
				AbsoluteDate resolvedDate = ruledHoliday.getResolvedDate( year );

				if( resolvedDate == null ) continue; // Skip this date.
				
				// If this date is greater or equal than the current date and lower or equal than the <toDate> date:
				if( compareTo( resolvedDate ) <= 0 && resolvedDate.compareTo( toDate ) <= 0 ) {
					holidays.add( resolvedDate ); // Resolved holiday.
				}
			}
		}
		
		AbsoluteDate[] results = (AbsoluteDate[]) holidays.toArray( new AbsoluteDate[ 0 ] );

		// Sorting the results: from lower to greater value.
		Arrays.sort( results );
		
		return results;
	}
	
	/**
	 * Returns the next working day that follows the date. A working day is a particular day
	 * which is not a Saturday nor a Sunday neither a public holiday nor a company holiday.
	 * @return The next working day.
	 */
	public AbsoluteDate getNextWorkday() {
		return getNextWorkdays( 1 )[ 0 ];
	}
	
	/**
	 * Returns the next list of working days that follow the date.
	 * @param nDays Number of working days to calculate.
	 * @return An array of <i>nDays</i> that follow the current date.
	 */
	public AbsoluteDate[] getNextWorkdays( int nDays ) {
		
		synchronized( fixedHolidays ) {

			checkHolidaysCacheConsistency();

			// nDays must not be negative; zero gives an empty array.
			AbsoluteDate[] workdays = new AbsoluteDate[ nDays ];
			AbsoluteDate aDate = this;

			for( int i = 0; i < nDays; ) {

				// Starts from the day after this date, so this date is never returned.
				aDate = aDate.addDays(+1);

				if( aDate._isWorkday( false ) ) {
					workdays[ i++ ] = aDate;
				}

			}

			return workdays;
		}
	}
	
	/**
	 * Reloads the holidays if the configuration file has changed.
	 */
	private void checkHolidaysCacheConsistency() {

		// A reload runs only when a monitor exists, meaning the file was found and could be
		// watched.
		if( holidaysMonitor != null && holidaysMonitor.needsReload() ) {
			if( debug ) System.err.println( "AbsoluteDate: reloading holidays..." );
			loadHolidays();
		}
	}
	
	/**
	 * Represents ruled holidays, whose actual date depends on the year in which they will be
	 * calculated: the configured day is shifted according to the weekday on which it lies.
	 */
	private static class RuledHoliday {

		/**
		 * Stores the day in which the ruled holiday lies (1 to 31 typically).
		 */
		private int day;

		/**
		 * Stores the month in which the ruled holiday lies (1 to 12).
		 */
		private int month;

		/**
		 * Stores the years when this ruled holiday must be resolved/calculated.
		 */
		private Range years;
		
		/**
		 * Stores the elements <i>Integer</i> year / <i>AbsoluteDate</i> resolved
		 * holiday date (day shifted depending on its weekday).
		 */
		private Map resolvedDates = new HashMap();
		
		/**
		 * Each ruled holiday keeps its own cache of resolved dates by year, filled lazily by
		 * match; a reload creates new objects with empty caches.
		 */
		private RuledHoliday( int day, int month, Range years ) {
			this.day = day;
			this.month = month;
			this.years = years;
		}
		
		/**
		 * Tests if this ruled holiday matches the <i>aDate</i> specified as parameter.
		 * First, this method verifies if the year is included in the ruled holiday (range of years).
		 * Then, it verifies if the <i>aDate</i> is equal to the resolved date for that year, which
		 * may lie in another month: a holiday on Tuesday, Wednesday or Thursday is moved back to
		 * Monday; on Friday it is moved three days forward, to Monday; on Saturday, Sunday or Monday
		 * it is left as it is.
		 * @param aDate <i>AbsoluteDate</i> to be tested against this ruled holiday.
		 * @return true if <i>aDate</i> matches this ruled holiday.
		 */
		public boolean match( AbsoluteDate aDate ) {

			int year = aDate.getYear();
			
			// Dates outside the years of this entry never match, even when the same day/month is
			// configured in another entry.
			if( !years.include( year ) ) return false; // This doesn't apply for this date.
			
			Integer key = new Integer( year );
			
			AbsoluteDate resolvedDate = (AbsoluteDate) resolvedDates.get( key );
			
			if( resolvedDate == null ) {
				
				AbsoluteDate ruledDate = new AbsoluteDate( day, month, year );
				int dayOfWeek = ruledDate.getDayOfWeek();

				// Example: a Wednesday (4) moves 2 - 4 = -2 days, to Monday.
				if( Calendar.TUESDAY <= dayOfWeek && dayOfWeek <= Calendar.THURSDAY ) {
					// Tuesday, Wednesday and Thursday are moved back to Monday:
					resolvedDate = ruledDate.addDays( Calendar.MONDAY - dayOfWeek );
				}
				else if( dayOfWeek == Calendar.FRIDAY ) {
					// Friday is moved three days forward, to Monday:
					resolvedDate = ruledDate.addDays( 3 );
				}
				else {
					// Saturday (7), Sunday (1) and Monday (2) are kept as they are.
					resolvedDate = ruledDate;
				}
				
				resolvedDates.put( key, resolvedDate );
			}
				
			return aDate.equals( resolvedDate );
		}
		
		public AbsoluteDate getResolvedDate( int year ) {
			return (AbsoluteDate) resolvedDates.get( new Integer( year ) );
		}
		
		public String toString() {
			NumberFormat nf = new DecimalFormat( "00" );
			return nf.format( day ) + "/" + nf.format( month ) + ": " + years;
		}
	}

	public static void main( String[] args ) {
		
		// Expects the year as the first argument; prints every holiday of that year.
		int year = Integer.parseInt( args[ 0 ] );
		AbsoluteDate aDate = new AbsoluteDate( 1, 1, year );
		
		System.out.println( "Holidays for year '" + year + "':" );
		
		// addDays(+1) is the normal day step here, so the loop ends at the first day of the
		// following year.
		while( aDate.getYear() == year ) {
		
			if( aDate.isHoliday() ) {
				System.out.println( "    " + aDate );
			}
			
			aDate = aDate.addDays(+1);
		}
	}
	
}
