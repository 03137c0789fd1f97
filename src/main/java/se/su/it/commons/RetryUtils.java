package se.su.it.commons;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utilities for retrying to run a task (that may fail), by using a controller that can decide how many times
 * to retry a task.
 *
 */
public class RetryUtils {

    private static final Log log = LogFactory.getLog(RetryUtils.class);

    /**
     * Retry a task as long as it doesnt return successfully or until the controller dictates that we should give up.
     *
     * @param task Task to run.
     * @param rc Controller to tell when to give up.
     * @throws java.lang.Exception If controller dictates that we should give up on retrying and the last retry
     * threw an exception.
     */
    public static void retry(Task task, RetryController rc) throws Exception {
        while (true) {
            try {
                task.run();
                return;
            } catch (Exception ex) {
                // giveUp is asked before nextSleep, so the controller counts sleeps. The exception
                // from the last run is rethrown unchanged.
                if (rc.giveUp()) {
                    throw ex;
                }

                // Only the message is logged, without the stack trace.
                log.error(ex.getMessage());

                // Sleep a while before retrying
                long time = rc.nextSleep();
                log.error("Retrying in " + time + " ... ");

                // An interruption escapes as InterruptedException and ends the retrying.
                Thread.sleep(time);
            }
        }
    }
}
