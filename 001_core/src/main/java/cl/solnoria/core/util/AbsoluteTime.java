package cl.solnoria.core.util;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Permite almacenar la hora en formato hh:mm:ss (hh [00..23], mm [00..59], ss
 * [00..59]). Esta clase provee distintos métodos para realizar operaciones
 * sobre la hora.
 */
public class AbsoluteTime implements Serializable, Comparable
{

    /**
     * Fixed so that instances serialized earlier still deserialize after the class changes.
     */
    private static final long serialVersionUID = 7965273084861953439L;

    /**
     * 24 * 60 * 60 * 1000 = 86400000, small enough to compute in int before widening to long.
     */
    public static final long ONE_DAY_IN_MILLISECONDS = 24 * 60 * 60 * 1000;

    public static final long ONE_OUR_IN_MILLISECONDS = 60 * 60 * 1000;

    public static final long ONE_MINUTE_IN_MILLISECONDS = 60 * 1000;

    public static final long ONE_SECOND_IN_MILLISECONDS = 1000;

    public static final int HOURS_PER_DAY = 24;

    public static final int MINUTES_PER_HOUR = 60;

    public static final int SECONDS_PER_MINUTE = 60;

    public static final int SECONDS_PER_HOUR = SECONDS_PER_MINUTE * MINUTES_PER_HOUR;

    public static final int HOURS = 0;

    public static final int MINUTES = 1;

    public static final int SECONDS = 2;

    private int hours;

    private int minutes;

    private int seconds;

    public AbsoluteTime()
    {
        this(new Date());
    }

    public AbsoluteTime(int hours, int minutes, int seconds)
    {
        checkTime(hours, minutes, seconds);
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    public AbsoluteTime(long time)
    {
        this(new Date(time));
    }

    /**
     * Reads the fields in the default time zone, so the same Date can give different hours on
     * another machine.
     */
    public AbsoluteTime(Date time)
    {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(time);
        this.hours = calendar.get(Calendar.HOUR_OF_DAY);
        this.minutes = calendar.get(Calendar.MINUTE);
        this.seconds = calendar.get(Calendar.SECOND);
    }

    /**
     * Crea una copia de AbsoluteTime a partir de otro AbsoluteTime.
     * 
     * @param aTime
     *            tiempo a copiar.
     */
    public AbsoluteTime(AbsoluteTime aTime)
    {
        // Skips checkTime because the source instance was already checked when it was built.
        this.hours = aTime.hours;
        this.minutes = aTime.minutes;
        this.seconds = aTime.seconds;
    }

    public AbsoluteTime(String time)
    {
        int separatorLength;
        // Accepts only "hh:mm:ss" (8 chars) or "hhmmss" (6 chars); any other length fails before
        // parsing.
        if (time.length() == 8)
        {
            separatorLength = 1;
            checkSeparators(time, 2, 5);
        }
        else if (time.length() == 6)
        {
            separatorLength = 0;
        }
        else
        {
            throw new IllegalArgumentException("Invalid time value '" + time + "'.");
        }

        int hours, minutes, seconds;
        try
        {
            int offset = 0;
            hours = Integer.parseInt(time.substring(offset, offset + 2));
            offset = offset + 2 + separatorLength;
            minutes = Integer.parseInt(time.substring(offset, offset + 2));
            offset = offset + 2 + separatorLength;
            // Integer.parseInt accepts a sign, so pieces such as "-1" get past parsing and are
            // stopped only by checkTime below.
            seconds = Integer.parseInt(time.substring(offset, offset + 2));
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException("Invalida time value '" + time + "'.");
        }

        checkTime(hours, minutes, seconds);

        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    /**
     * El separador de la hora debe ser ':'.
     * 
     * @param time
     *            tiempo en formato 'hh:mm:ss'.
     * @param firstIndex
     *            índice correspondiente al primer ':'.
     * @param secondIndex
     *            índice correspondiente al segundo ':'.
     */
    private static void checkSeparators(String time, int firstIndex, int secondIndex)
    {
        char ch0 = time.charAt(firstIndex);
        char ch1 = time.charAt(secondIndex);
        // Both separators must be ':'; "12-30-00" or "12:30-00" is rejected.
        if (ch0 != ch1 || ch0 != ':')
        {
            throw new IllegalArgumentException("Invalid time separator '" + time + "'.");
        }
    }

    /**
     * Permite obtener las horas.
     * 
     * @return las horas, 0-23.
     */
    public int getHours()
    {
        return this.hours;
    }

    /**
     * Permite obtener los minutos.
     * 
     * @return los minutos, 0-59.
     */
    public int getMinutes()
    {
        return this.minutes;
    }

    /**
     * Permite obtener los segundos.
     * 
     * @return los segundos, 0-59.
     */
    public int getSeconds()
    {
        return this.seconds;
    }

    /**
     * Permite obtener el número de milisegundos transcurridos desde el
     * inicio(00:00:000).
     * 
     * @return los milisegundos transcurridos desde el inicio(00:00:000).
     */
    public long getTime()
    {
        // Milliseconds since midnight; 01:02:03 gives (3600 + 120 + 3) * 1000 = 3723000, never
        // more than 86399000.
        return (SECONDS_PER_HOUR * this.hours + SECONDS_PER_MINUTE * this.minutes + this.seconds) * ONE_SECOND_IN_MILLISECONDS;
    }

    /**
     * Permite obtener el código hash correspondiente a este objeto.
     * 
     * @return código de hash.
     */
    public int hashCode()
    {
        // Seconds since midnight, 0..86399, so distinct times never share a hash.
        return SECONDS_PER_HOUR * this.hours + SECONDS_PER_MINUTE * this.minutes + this.seconds;
    }

    public boolean equals(Object object)
    {
        if (!(object instanceof AbsoluteTime))
        {
            return false;
        }

        AbsoluteTime aTime = (AbsoluteTime) object;
        if (this.hours == aTime.hours && this.minutes == aTime.minutes && this.seconds == aTime.seconds)
        {
            return true;
        }

        return false;
    }

    /**
     * @return <code>this.toString(":")</code>
     */
    public String toString()
    {
        return toString(":");
    }

    /**
     * Retorna la hora presente en <i>this</i> en formato hh:mm:ss, usando el
     * separador indicado (ej: 09:04:03).
     * 
     * @return la hora presente en <i>this</i> en formato hh:mm:ss.
     */
    public String toString(String separator)
    {
        // "00" pads to two digits, so 9 is written as "09".
        NumberFormat nf2 = new DecimalFormat("00");
        return nf2.format(this.hours) + separator + nf2.format(this.minutes) + separator + nf2.format(this.seconds);
    }

    /**
     * Permite sumar un número de horas al objeto. Sólo se considera el resto
     * de dividir el número de horas por las horas de un día.
     * 
     * @param hours
     *            número de horas a sumar.
     * @return nuevo tiempo.
     */
    public AbsoluteTime addHours(int hours)
    {
        // Whole days are dropped; adding 25 hours moves the time forward by only 1 hour, and -1
        // hour counts as 23.
        return add(Math.floorMod(hours, HOURS_PER_DAY), 0, 0);
    }

    public AbsoluteTime addMinutes(int minutes)
    {
        // Whole days are dropped first (-1 minute counts as 1439), then the minutes are split into
        // whole hours and a remainder before the carry; 130 minutes become 2 hours and 10 minutes.
        minutes = Math.floorMod(minutes, HOURS_PER_DAY * MINUTES_PER_HOUR);
        int hours = minutes / MINUTES_PER_HOUR;
        minutes = minutes % MINUTES_PER_HOUR;

        return add(hours, minutes, 0);
    }

    public AbsoluteTime addSeconds(int seconds)
    {
        // Whole days are dropped first; -1 second counts as 86399.
        seconds = Math.floorMod(seconds, HOURS_PER_DAY * SECONDS_PER_HOUR);
        int hours = seconds / SECONDS_PER_HOUR;
        // 3725 seconds give 1 hour, (3725 - 3600) / 60 = 2 minutes and 5 seconds.
        int minutes = (seconds - SECONDS_PER_HOUR * hours) / SECONDS_PER_MINUTE;
        seconds = seconds % SECONDS_PER_MINUTE;

        return add(hours, minutes, seconds);
    }

    public AbsoluteTime add(AbsoluteTime aTime)
    {
        return add(aTime.hours, aTime.minutes, aTime.seconds);
    }

    private AbsoluteTime add(int hours, int minutes, int seconds)
    {
        // Each field carries at most one unit into the next, which holds as long as every argument
        // is within its field's normal range.
        if (this.seconds + seconds >= SECONDS_PER_MINUTE)
        {
            minutes++;
            seconds = this.seconds + seconds - SECONDS_PER_MINUTE;
        }
        else
        {
            seconds = this.seconds + seconds;
        }

        if (this.minutes + minutes >= MINUTES_PER_HOUR)
        {
            hours++;
            minutes = this.minutes + minutes - MINUTES_PER_HOUR;
        }
        else
        {
            minutes = this.minutes + minutes;
        }

        // Passing 24 hours wraps to the next day; the day change is not reported, only the time of
        // day is kept.
        if (this.hours + hours >= HOURS_PER_DAY)
        {
            hours = this.hours + hours - HOURS_PER_DAY;
        }
        else
        {
            hours = this.hours + hours;
        }

        // Always returns a new instance; this object is never modified.
        return new AbsoluteTime(hours, minutes, seconds);
    }
    
    /**
     * Indica si <i>this</i> correspone a una hora previa a <i>aTime</i>.
     * 
     * @param aTime tiempo de comparación.
     * @return true si <i>this</i> previo a <i>aTime</i>, false en otro caso.
     */
    public boolean before(AbsoluteTime aTime)
    {
        if (compareTo(aTime) < 0)
        {
            return true;
        }
        return false;
    }
    
    public boolean after(AbsoluteTime aTime)
    {
        if (compareTo(aTime) > 0)
        {
            return true;
        }
        return false;
    }

    public int compareTo(Object object)
    {
        if (!(object instanceof AbsoluteTime))
        {
            throw new ClassCastException("'AbsoluteTime' instance was expected.");
        }

        AbsoluteTime aTime = (AbsoluteTime) object;
        // The subtraction cannot overflow because every field lies in 0..59.
        int cmp = this.hours - aTime.hours;
        if (cmp != 0)
        {
            return cmp;
        }

        cmp = this.minutes - aTime.minutes;
        if (cmp != 0)
        {
            return cmp;
        }

        return this.seconds - aTime.seconds;
    }

    public long getRemaindingTime(AbsoluteTime aTime)
    {
        // When aTime is not later (equal included) the wait runs to the next day; from 23:00 to
        // 01:00 gives 86400000 - 82800000 + 3600000 = 7200000 ms, and equal times give a full day.
        if (before(aTime))
        {
            return aTime.getTime() - getTime();
        }

        return ONE_DAY_IN_MILLISECONDS - getTime() + aTime.getTime();
    }

    public int diffHours(AbsoluteTime fromTime)
    {
        return diff(fromTime, HOURS);
    }

    public int diffMinutes(AbsoluteTime fromTime)
    {
        return diff(fromTime, MINUTES);
    }

    public int diffSeconds(AbsoluteTime fromTime)
    {
        return diff(fromTime, SECONDS);
    }

    public int diff(AbsoluteTime fromTime, int timeUnit)
    {
        int[] results = diff(fromTime);

        // HOURS, MINUTES and SECONDS are 0, 1 and 2; any other unit throws.
        if (timeUnit == HOURS)
        {
            return results[0];
        }
        else if (timeUnit == MINUTES)
        {
            // Whole hours are counted, not rounded; 10:00:00 minus 09:59:59 is 0 hours.
            return results[0] * MINUTES_PER_HOUR + results[1];
        }
        else if (timeUnit == SECONDS)
        {
            return (results[0] * MINUTES_PER_HOUR + results[1]) * SECONDS_PER_MINUTE + results[2];
        }

        throw new IllegalArgumentException("Invalid time unit.");
    }

    public int[] diff(AbsoluteTime fromTime)
    {
        int[] results = new int[3];
        // Borrows like written subtraction; no day wrap is applied, so the result is negative when
        // this is earlier than fromTime.
        results[0] = this.hours - fromTime.hours;

        if (this.minutes >= fromTime.minutes)
        {
            results[1] = this.minutes - fromTime.minutes;
        }
        else
        {
            results[1] = MINUTES_PER_HOUR - fromTime.minutes + this.minutes;
            --results[0];
        }

        if (this.seconds >= fromTime.seconds)
        {
            results[2] = this.seconds - fromTime.seconds;
        }
        else
        {
            results[2] = SECONDS_PER_MINUTE - fromTime.seconds + this.seconds;
            --results[1];
            // The borrow reaches the hours when no minutes are left; 10:00:00 minus 09:00:01
            // gives {0, 59, 59}.
            if (results[1] < 0)
            {
                results[1] += MINUTES_PER_HOUR;
                --results[0];
            }
        }

        return results;
    }

    public int elapsedTime(int timeUnit)
    {
        // Measured up to the current clock time, so the result changes from call to call.
        return elapsedTime(new AbsoluteTime(), timeUnit);
    }

    public int elapsedTime(AbsoluteTime toTime, int timeUnit)
    {
        // Treated as toTime minus this, so a start time later than toTime gives a negative count.
        return toTime.diff(this, timeUnit);
    }

    public int[] elapsedTime()
    {
        return elapsedTime(new AbsoluteTime());
    }

    public int[] elapsedTime(AbsoluteTime toTime)
    {
        return toTime.diff(this);
    }

    private void checkTime(int hours, int minutes, int seconds)
    {
        if (hours < 0 || hours > 23)
        {
            throw new IllegalArgumentException("invalid hours value '" + hours + "'.");
        }

        if (minutes < 0 || minutes > 59)
        {
            throw new IllegalArgumentException("invalid minutes value '" + minutes + "'.");
        }

        if (seconds < 0 || seconds > 59)
        {
            throw new IllegalArgumentException("invalid seconds value '" + seconds + "'.");
        }
    }
}
