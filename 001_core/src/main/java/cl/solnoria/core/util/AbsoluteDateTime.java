/*
 * Holds a calendar date and a time of day as one value, built from the same instant or from
 * separately given parts. Equality, hashing and ordering all combine the two parts, and the date
 * always takes precedence over the time.
 */
package cl.solnoria.core.util;

import java.io.Serializable;
import java.util.Date;

/**
 * Permite almacenar fecha y hora.
 */
public class AbsoluteDateTime implements Serializable, Comparable
{
    private static final long serialVersionUID = -2262846074624734706L;

    private AbsoluteDate aDate;

    private AbsoluteTime aTime;

    public AbsoluteDateTime()
    {
        this(new Date());
    }

    public AbsoluteDateTime(Date date)
    {
        // Both parts are read from the same Date, so they describe one instant. The time part
        // takes hour, minute and second from a default-time-zone Calendar, so milliseconds are
        // dropped.
        this.aDate = new AbsoluteDate(date);
        this.aTime = new AbsoluteTime(date);
    }

    public AbsoluteDateTime(long date)
    {
        this.aDate = new AbsoluteDate(date);
        this.aTime = new AbsoluteTime(date);
    }

    public AbsoluteDateTime(AbsoluteDate aDate, AbsoluteTime aTime)
    {
        // New instances are built from the arguments, so this object does not keep the caller's
        // own objects.
        this.aDate = new AbsoluteDate(aDate);
        this.aTime = new AbsoluteTime(aTime);
    }

    public AbsoluteDate getAbsoluteDate()
    {
        // Returns the held instance itself, not a copy; the same applies to getAbsoluteTime.
        return this.aDate;
    }

    public AbsoluteTime getAbsoluteTime()
    {
        return this.aTime;
    }

    public int hashCode()
    {
        // The time hash is the second of the day (0..86399), so scaling the date hash by 86400
        // keeps each day's values apart before the long result is truncated to int.
        return (int) (86400L * this.aDate.hashCode() + this.aTime.hashCode());
    }

    public boolean equals(Object object)
    {
        // A null argument fails the instanceof test, so it yields false.
        if (!(object instanceof AbsoluteDateTime))
        {
            return false;
        }

        AbsoluteDateTime aDateTime = (AbsoluteDateTime) object;

        if (this.aDate.equals(aDateTime.getAbsoluteDate()) && this.aTime.equals(aDateTime.getAbsoluteTime()))
        {
            return true;
        }

        return false;
    }

    public String toString()
    {
        return aDate + " " + aTime;
    }

    /**
     * Indica si <i>this</i> se encuentra previa la fecha y hora correspondiente
     * al parámetro de entrada.
     * 
     * @param aDateTime
     *            fecha y hora de comparación.
     * @return true si <i>this</i> se encuentra previo a la fecha y hora de
     *         entrada, false en otro caso.
     */
    public boolean before(AbsoluteDateTime aDateTime)
    {
        // Equal values give false here and in after.
        if (compareTo(aDateTime) < 0)
        {
            return true;
        }
        return false;
    }

    public boolean after(AbsoluteDateTime aDateTime)
    {
        if (compareTo(aDateTime) > 0)
        {
            return true;
        }
        return false;
    }

    public int compareTo(Object object)
    {
        if (!(object instanceof AbsoluteDateTime))
        {
            // A null argument also lands here, so it gets a ClassCastException rather than a
            // NullPointerException.
            throw new ClassCastException("'AbsoluteDateTime' instance was expected.");
        }

        AbsoluteDateTime aDateTime = (AbsoluteDateTime) object;
        int cmp = this.aDate.compareTo(aDateTime.getAbsoluteDate());
        if (cmp != 0) return cmp;
        // The time is compared only when the dates compare equal.
        return this.aTime.compareTo(aDateTime.getAbsoluteTime());
    }
}
