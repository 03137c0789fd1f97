package se.su.it.commons.process;

import java.io.IOException;

/**
 * Runs a started process to completion and returns its standard output as text.
 */
public class ProcessExecuter {

    public String doExec(Process process) throws IllegalArgumentException, IOException, InterruptedException {
        
        ProcessStreamReader stdoutReader = new ProcessStreamReader(process.getInputStream());
        ProcessSimpleStreamEventListener stdoutListener = new ProcessSimpleStreamEventListener();
        stdoutReader.addListener(stdoutListener);

        ProcessStreamReader stderrReader = new ProcessStreamReader(process.getErrorStream());
        ProcessSimpleStreamEventListener stderrListener = new ProcessSimpleStreamEventListener();
        stderrReader.addListener(stderrListener);

        ThreadGroup tg = new ThreadGroup("stream-readers");
        // A daemon group is destroyed when its last thread ends, so its parent does not keep it.
        tg.setDaemon(true);
        Thread stderrThread = new Thread(tg, stderrReader);
        Thread stdoutThread = new Thread(tg, stdoutReader);

        // Both streams are drained before waitFor, because a process can block on a full, unread
        // pipe and never exit.
        stderrThread.start();
        stdoutThread.start();

        // The process has exited here, but the readers may still be copying buffered output, so
        // the loop waits for both to finish.
        int code = process.waitFor();

        while (true) {

            // Need to check the two booleans inside the synchronized block
            // but execute the if-statement outside. isAlive is read first: a reader found dead
            // has already reported done.

            boolean stderrDone = false;
            boolean stdoutDone = false;
            boolean stderrAlive = false;
            boolean stdoutAlive = false;


            synchronized (stderrListener) {
                stderrAlive = stderrThread.isAlive();
                stderrDone = stderrListener.isDone();
            }

            synchronized (stdoutListener) {
                stdoutAlive = stdoutThread.isAlive();
                stdoutDone = stdoutListener.isDone();
            }

            if (stderrDone && stdoutDone) {
                // A read failure takes precedence over the exit code, and stderr is checked first.
                if (stderrListener.getThrowable() != null) {
                    throw new IllegalStateException(stderrListener.getThrowable());
                }

                if (stdoutListener.getThrowable() != null) {
                    throw new IllegalStateException(stdoutListener.getThrowable());
                }

                if (code != 0) {
                    // A non-zero exit becomes an IOException that carries the stderr text. If
                    // stderr is blank, it holds a message such as "Command exited with 2".
                    String s = stderrListener.toString().trim();
                    if (s == null || s.length() == 0) {
                        s = "Command exited with " + code;
                    }
                    throw new IOException(s);
                }

                return stdoutListener.toString();
            }

            // Check to see if we maybe have dead threads.
            if (!stderrAlive && !stdoutAlive) {
                throw new IllegalStateException("Unable to read from stderr or stdout");
            }

            // Polls about once per millisecond.
            Thread.sleep(1, 0);
        }
    }
}
