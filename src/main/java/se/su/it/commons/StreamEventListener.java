package se.su.it.commons;

import java.util.EventListener;

/**
 * Stream read event listener.
 *
 * @see se.su.it.commons.StreamReader
 */
public interface StreamEventListener extends EventListener {

    /**
     * Read completed successfully.
     *
     * @param event Event describing read.
     */
    public void doneReading(StreamReaderEvent event);

    /**
     * Reader was terminated by an exception.
     *
     * @param event Event describing failed read.
     */
    public void exceptionWhileReading(StreamReaderEvent event);
}
