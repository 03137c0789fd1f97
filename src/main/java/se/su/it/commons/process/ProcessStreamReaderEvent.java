/*
 * Event a ProcessStreamReader sends its listeners; getSource is the reader, whose toString holds
 * the output, and a non-null throwable marks a failed read.
 */
package se.su.it.commons.process;

import java.util.EventObject;

public class ProcessStreamReaderEvent extends EventObject {

    private Throwable throwable = null;

    public ProcessStreamReaderEvent(Object source) {
        super(source);
    }
    
    public ProcessStreamReaderEvent(Object source, Throwable throwable) {
        this(source);
        this.throwable = throwable;
    }
    
    public Throwable getThrowable() { return throwable; }
    public boolean isExceptionEvent() { return throwable != null; }
}
