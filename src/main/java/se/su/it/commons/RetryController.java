package se.su.it.commons;

/**
 * Realize when to give up retrying a task.
 *
 * @see se.su.it.commons.RetryUtils#retry(se.su.it.commons.Task, se.su.it.commons.RetryController) RetryUtils#retry
 */
public interface RetryController {

    /**
     * How many milliseconds to wait until retrying task again.
     *
     * @return Milliseconds to sleep between retries.
     */
    public long nextSleep();

    /**
     * True if controller is ready to give up.
     *
     * @return True if task isnt to be retried anymore.
     */
    public boolean giveUp();
}
