/*
 * ProcessStreamReader callbacks: one when a stream is read fully, one when reading fails.
 */
package se.su.it.commons.process;

import java.util.EventListener;

public interface ProcessStreamEventListener extends EventListener {

    void doneReading(ProcessStreamReaderEvent event);
    
    void exceptionWhileReading(ProcessStreamReaderEvent event);
}
