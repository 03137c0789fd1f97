/*
 * Records how a stream read ended, keeping the source's text on success or the throwable on
 * failure, and marks done either way so a polling caller such as ExecUtils can stop waiting.
 */
package se.su.it.commons;

/**
 * Simple stream read event listener. Captures event and returns data from reader.
 *
 * @see se.su.it.commons.StreamReader
 */
public class SimpleStreamEventListener implements StreamEventListener {

    private String out;
    private Throwable throwable;
    private boolean done = false;

    public void doneReading(StreamReaderEvent event) {
        out = event.getSource().toString();
        done = true;
    }

    public void exceptionWhileReading(StreamReaderEvent event) {
        throwable = event.getThrowable();
        done = true;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    @Override
    public String toString() {
        // Stays null until doneReading runs, so it is null before isDone is true and after a
        // failed read.
        return out;
    }

    public boolean isDone() {
        return done;
    }
}
