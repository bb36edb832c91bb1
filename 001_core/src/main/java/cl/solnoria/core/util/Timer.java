package cl.solnoria.core.util;

import java.util.Date;

/** Se encarga de contar el tiempo y determinar el rendimiento en
 *  unidades de trabajo por unidad de tiempo.
 */
public class Timer {

    /** Tipo de unidad de tiempo: SEGUNDOS */
    public static final int SECONDS = 1;

    /** Tipo de unidad de tiempo: MINUTOS */
    public static final int MINUTES = 2;

    /** Tipo de unidad de tiempo: HORAS  */
    public static final int HOURS = 3;

    /** Fecha asociado al inicio. */
    private Date startDate;

    /** Fecha asociado al término. */
    private Date stopDate;

    /** Inicia el cronómetro. */
    public Date start() {
        // Date follows the wall clock, so clock changes between start and a later reading alter
        // the result.
        startDate = new Date();
        return startDate;
    }

    /** Detiene el cronómetro. */
    public Date stop() {
        stopDate = new Date();
        return stopDate;
    }

    /** Retorna el tiempo transcurrido desde <code>start</code>
     *  en milisegundos. */
    public long elapsedTime() {
        if (startDate == null)
            throw new IllegalStateException("Timer was not started.");
        Date now = new Date();
        // Counts up to now, regardless of stop().
        return now.getTime() - startDate.getTime();
    }

    /** Convierte el tiempo transcurrido en un objeto
     *  <code>AbsoluteTime</code> del paquete
     *  <code>cl.solnoria.core.util</code>. */
    public String toString() {
        return toString(false);
    }

    /** Convierte el tiempo en un objeto <code>AbsoluteTime</code> del
     *  paquete <code>cl.solnoria.core.util</code>. Si
     *  <i>totalTime</i> es <code>true</code> se emplear&aacute; el
     *  tiempo total <code>finalTime</code> caso contrario ser&aacute; el tiempo
     *  transcurrido <code>elapsedTime</code>. */
    public String toString(boolean totalTime) {
        // los milisegundos se ignoran
        long dt = (totalTime ? finalTime() : elapsedTime()) / TimeConstants.MILLISECONDS_PER_SECOND;
        // extraer hora, minutos y segundos
        int hh = (int) (dt / TimeConstants.SECONDS_PER_HOUR);
        // Milliseconds are dropped first; 94390 s gives hh=26, mm=13, ss=10.
        int mm = (int) ((dt - TimeConstants.SECONDS_PER_HOUR * hh) / AbsoluteTime.SECONDS_PER_MINUTE);
        int ss = (int) (dt - TimeConstants.SECONDS_PER_HOUR * hh - AbsoluteTime.SECONDS_PER_MINUTE * mm);
        // retornar objeto AbsoluteTime; pasadas 24 horas se muestran todas (ej: 26:03:10)
        AbsoluteTime aTime = new AbsoluteTime(hh % TimeConstants.HOURS_PER_DAY, mm, ss);
        // From 24 hours on, the full hour count replaces the first two characters of
        // AbsoluteTime's text.
        return hh < TimeConstants.HOURS_PER_DAY ? aTime.toString() : hh + aTime.toString().substring(2);
    }

    /** Retorna el tiempo final en milisegundos. */
    public long finalTime() {
        if (startDate == null)
            throw new IllegalStateException("Timer was not started.");
        if (stopDate == null)
            throw new IllegalStateException("Timer must be stopped.");
        return stopDate.getTime() - startDate.getTime();
    }

    /** Retorna el update rate por segundo. */
    public double rate(int workUnits) {
        return rate(workUnits, SECONDS);
    }

    /** Retorna el update rate por la unidad de tiempo indicada. */
    public double rate(int workUnits, int timeUnit) {
        double _workUnits = (double)workUnits;
        // Uses elapsedTime, so the rate keeps changing after stop(). A zero interval yields
        // Infinity, or NaN with zero work units, rather than an exception. Any unit other than
        // SECONDS or MINUTES is treated as HOURS.
        double dt = (double) elapsedTime();
        if (timeUnit == SECONDS)
            return _workUnits / (dt / 1e3);
        else if (timeUnit == MINUTES)
            return _workUnits / (dt / 60e3);
        else
            // timeUnit == HOURS
            return _workUnits / (dt / 3600e3);
    }

}
