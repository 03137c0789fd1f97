/*
 * Reads one of a process's output streams into memory on its own thread, closes it, then tells
 * each registered listener that reading finished or which exception ended it. ProcessExecuter runs
 * one reader for stdout and one for stderr at the same time, so neither pipe can fill up and stall
 * the child while it waits.
 */
package se.su.it.commons.process;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class ProcessStreamReader implements Runnable {

    private ByteArrayOutputStream out;
    private Collection listeners;
    private InputStream in;

    public String toString() {
        return out.toString();
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
    
    public void addListener(ProcessStreamEventListener listener) {
        listeners.add(listener);
    }
    
    public ProcessStreamReader(InputStream in) {
        this.in = in;
        this.out = new ByteArrayOutputStream();
        this.listeners = new HashSet();
    }

    private final void readStream() throws IOException {

        byte [] rbuf = new byte[8024];
        int len;

        // read blocks until data arrives, and -1 comes only once the process has closed its end of
        // the stream.
        while ((len = in.read(rbuf)) != -1){
            out.write(rbuf, 0, len);
        }
        in.close();
    }
    
    public void run() {
        try {
            readStream();
            ProcessStreamReaderEvent done = new ProcessStreamReaderEvent(this);
            
            for (Iterator it = listeners.iterator(); it.hasNext(); ) {
                ProcessStreamEventListener listener = (ProcessStreamEventListener) it.next();
                listener.doneReading(done);
            }
        } catch (Exception ex) {
            ProcessStreamReaderEvent error = new ProcessStreamReaderEvent(this, ex);
            
            for (Iterator it = listeners.iterator(); it.hasNext(); ) {
                ProcessStreamEventListener listener = (ProcessStreamEventListener) it.next();
                listener.exceptionWhileReading(error);
            }
        }
    }
}
