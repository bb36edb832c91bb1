package cl.solnoria.core.util;

/**
 * Defines common time constants.
 *
 */
public interface TimeConstants {

    /** Milliseconds per second.*/
    static final int MILLISECONDS_PER_SECOND = 1000;

    /** Seconds per hour.*/
    static final int SECONDS_PER_HOUR = 60 * 60;

    /** Minutes per hour.*/
    static final int MINUTES_PER_HOUR = 60;

    /** Hours per day.*/
    static final int HOURS_PER_DAY = 24;

    /** Days per week.*/
    static final int DAYS_PER_WEEK = 7;
}
