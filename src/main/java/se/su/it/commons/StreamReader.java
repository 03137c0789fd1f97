/*
 * Reads an InputStream to its end into an in-memory buffer, closes it, then tells each registered
 * StreamEventListener that reading finished or which exception stopped it. It is a Runnable meant
 * for its own thread. Listeners should be added before the thread starts, and the bytes are read
 * through toString or toByteArray once a listener hears reading is done.
 */
package se.su.it.commons;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class StreamReader implements Runnable {

    private ByteArrayOutputStream out;
    /**
     * A HashSet, so adding the same listener twice still gives one callback.
     */
    private Collection listeners;
    private InputStream in;

    public String toString() {
        return out.toString();
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
    
    public void addListener(StreamEventListener listener) {
        listeners.add(listener);
    }
    
    public StreamReader(InputStream in) {
        this.in = in;
        this.out = new ByteArrayOutputStream();
        this.listeners = new HashSet();
    }

    private final void readStream() throws IOException {

        byte [] rbuf = new byte[8024];
        int len;

        while ((len = in.read(rbuf)) != -1){
            out.write(rbuf, 0, len);
        }
        in.close();
    }
    
    public void run() {
        try {
            readStream();
            StreamReaderEvent done = new StreamReaderEvent(this);
            
            for (Iterator it = listeners.iterator(); it.hasNext(); ) {
                StreamEventListener listener = (StreamEventListener) it.next();
                // If a listener throws here, control goes to the catch, so every listener is then
                // also sent exceptionWhileReading.
                listener.doneReading(done);
            }
        } catch (Exception ex) {
            StreamReaderEvent error = new StreamReaderEvent(this, ex);
            
            for (Iterator it = listeners.iterator(); it.hasNext(); ) {
                StreamEventListener listener = (StreamEventListener) it.next();
                listener.exceptionWhileReading(error);
            }
        }
    }
}
