package cl.solnoria.core.util;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents an abstraction of a task that can be controlled and monitored.
 */
public interface TrackableTask extends Serializable {

    /** Initial step of task execution, for preparation of execution.*/
    public static final int READY     = 0;

    /** Main execution step, all important tasks are executed around this step.*/
    public static final int RUNNING   = 1;

    /** The task is suspended in execution and can be resumed or aborted.*/
    public static final int SUSPENDED = 2;

    /** The task arrived at his normal end state.*/
    public static final int ENDED     = 3;

    /** The task was aborted after failure or user request.*/
    public static final int ABORTED   = 4;

    /**
     * Gets the current task status.
     *
     * @return a integer value of one of the constants READY, RUNNING,
     *         SUSPENDED, ENDED or ABORTED.
     */
    public int getStatus();

    /**
     * Gets the abort message if any.
     *
     * @return The abort message.
     */
    public String getAbortMessage();

    /**
     * The number of working units used by the task.<p>
     *
     * <p>Use 0 when the working units number is not relevant.</p>
     *
     * @return The task working units
     */
    public int getWorkUnits();

    /**
     * The working units done at the call time.<p>
     *
     * You can use the <code>getWorkPercentDone()</code>
     * method instead.
     *
     * @return The amount of work done when call this method.
     */
    public int getWorkUnitsDone();

    /**
     * The working units done at the call time.
     *
     * @return The amount of work done as a percent of the total,
     *         when call this method. Values are between 0 an 100,
     *         when the <code>getWorkUnits()</code> method return 0,
     *         then this value must be always 0.
     */
    float getWorkPercentDone();

    /**
     * The date and time of the beginning of the task.
     *
     * @return A Date object representing the date and time when the task
     *         was started.
     */
    Date getBeginTime();

    /**
     * The date and time of the ending of the task.
     *
     * @return A Date object representing the date and time when the task
     *         was ended.
     */
    Date getEndTime();

    /**
     * Gets the millisecond time already elapsed in the task.
     *
     * @return    The amount of milliseconds between the task startup and now.
     */
    long elapsedTime();

    /**
     * Gets the execution time in milliseconds for the task.
     *
     * @return    The amount of milliseconds between the task startup and its end.
     */
    long finalExecutionTime();

    /**
     * Waits the end of the task.
     *
     * @param timeOut Timeout value in milliseconds.
     *                If the task was not ended within the period, the
     *                method returns.
     */
    void waitEnd(long timeOut);
}
