/*
 * Records a ProcessStreamReader's outcome: the text it read or the exception that stopped it. A
 * done flag is polled by ProcessExecuter while it holds this listener's lock.
 */
package se.su.it.commons.process;

public class ProcessSimpleStreamEventListener implements ProcessStreamEventListener {

    private String out;
    private Throwable throwable;
    private boolean done;
    
    public ProcessSimpleStreamEventListener() {
        synchronized (this) {
            done = false;
        }
    }
    
    public void doneReading(ProcessStreamReaderEvent event) {
        // out is written before done is set under the lock, so a caller that reads done as true
        // under the same lock also sees out.
        out = event.getSource().toString();
        synchronized (this) {
            done = true;
        }
    }

    public void exceptionWhileReading(ProcessStreamReaderEvent event) {
        throwable = event.getThrowable();
        synchronized (this) {
            done = true;
        }
    }

    public Throwable getThrowable() {
        return throwable;
    }
    
    public String toString() {
        return out;
    }
    
    public boolean isDone() {
        return done;
    }     

}
