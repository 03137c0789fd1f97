/*
 * Event a StreamReader sends its listeners; the source is the reader, and a non-null throwable
 * marks a failed read.
 */
package se.su.it.commons;

import java.util.EventObject;

public class StreamReaderEvent extends EventObject {

    private Throwable throwable = null;

    public StreamReaderEvent(Object source) {
        super(source);
    }
    
    public StreamReaderEvent(Object source, Throwable throwable) {
        this(source);
        this.throwable = throwable;
    }
    
    public Throwable getThrowable() { return throwable; }
    public boolean isExceptionEvent() { return throwable != null; }
}
