package se.su.it.commons;

/**
 * Simple {@link se.su.it.commons.RetryController} that uses a constant time between retries.
 *
 */
public class ConstantRetryController implements RetryController {

    private int tries;
    private long interval;
    private int pos;

    protected int getTries() {
        return tries;
    }

    protected long getInterval() {
        return interval;
    }

    /**
     * Constructor.
     *
     * @param tries How many times untill we give up, i.e. retries.
     * @param interval How long between tries.
     */
    public ConstantRetryController(int tries, long interval) {
        this.tries = tries;
        this.interval = interval;
        this.pos = 0;
    }

    /**
     * True if position in controller is larger than amount of tries.
     *
     * @return True if no tries are left.
     */
    @Override
    public boolean giveUp() {
        // True once nextSleep has been called tries times. With tries 3, RetryUtils runs the task
        // up to four times with three sleeps. With tries 0 the task is never retried.
        return pos > getTries() - 1;
    }

    /**
     * Returns interval and increases the position for each call.
     *
     * @return A constant interval.
     */
    @Override
    public long nextSleep() {
        this.pos++;
        return getInterval();
    }
    
}
