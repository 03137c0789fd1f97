package se.su.it.commons;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utilities for executing commands.
 */
public class ExecUtils {

    private static final Log log = LogFactory.getLog(ExecUtils.class);
    /**
     * Default wrapper path. The run.token.script system property overrides it.
     */
    private static final String RUN_TOKEN_SCRIPT = "/afs/cell.example/common/scripts/run-token-script.sh";

    // ----------------------------------------------------------
    // runCmd
    //

    /**
     * <p>Runs an external command as current user.</p>
     *
     * @param cmd Command to run.
     * @param args Arguments to pass to command. Arguments are passed unquoted.
     * @return Process running command.
     * @throws java.lang.Exception
     */
    public static Process runCmd(String cmd, String[] args) throws Exception {

        return runCmd(cmd, args, (ExecIdentity) null);
    }

    /**
     * <p>Runs an external command as specified user.</p>
     *
     * @param cmd Command to run.
     * @param args Arguments to pass to command. Arguments are passed unquoted.
     * @param user User to run as.
     * @return Process running command.
     * @throws java.lang.Exception
     */
    public static Process runCmd(String cmd, String[] args, String user) throws Exception {
        return runCmd(cmd, args, new ExecIdentity(user));
    }

    /**
     * <p>Runs an external command as specified user.</p>
     *
     * @param cmd Command to run.
     * @param args Arguments to pass to command.
     * @param id Identity to run as.
     * @return Process running command.
     * @throws java.lang.Exception
     */
    public static Process runCmd(String cmd, String[] args, ExecIdentity id) throws Exception {

        List<String> cmdline = new ArrayList<String>(args.length + 1);

        // With an identity the command line becomes: script --user USER [--keytab KEYTAB] cmd
        // args, so cmd runs under the wrapper rather than directly.
        if (id != null) {
            String runTokenScript = System.getProperty("run.token.script", RUN_TOKEN_SCRIPT);
            cmdline.add(runTokenScript);
            cmdline.add("--user");
            cmdline.add(id.getUser());
            if (id.getKeytab() != null) {
                cmdline.add("--keytab");
                cmdline.add(id.getKeytab());
            }
        }

        // No shell is involved. Each argument reaches the process as one argv entry, so spaces
        // need no quoting and shell syntax is not interpreted.
        cmdline.add(cmd);

        for (String arg : args) {
            cmdline.add(arg);
        }

        // Only arguments beginning with "--password=" are masked. A password passed any other way
        // appears as-is when trace is on.
        if (log.isTraceEnabled()) {
            StringBuffer buf = new StringBuffer();
            for (String arg : cmdline) {
                // Keep passwords out of the log
                if (arg != null && arg.startsWith("--password=")) {
                    arg = "--password=***";
                }
                buf.append(arg).append(" ");
            }

            log.trace(buf.toString());
        }

        // The process starts in the JVM's working directory with its environment, and relative
        // paths in arguments resolve there.
        ProcessBuilder p = new ProcessBuilder(cmdline);
        return p.start();
    }

    // ----------------------------------------------------------
    // exec
    //

    /**
     * Executes external command as specified identity and then returns the command output.
     *
     * @param cmd Command to run.
     * @param args Command arguments.
     * @param id Identity to run as.
     * @return Output/Console.
     * @throws java.lang.Exception
     */
    public static String exec(String cmd, String[] args, ExecIdentity id)
            throws Exception {
        // Blocks until the command exits and returns stdout only.
        return processOutputToString(runCmd(cmd, args, id));
    }

    /**
     * Executes external command as specified user and then returns the command output.
     *
     * @param cmd Command to run.
     * @param args Command arguments.
     * @param user Username to run as.
     * @return Output/Console.
     * @throws java.lang.Exception
     */
    public static String exec(String cmd, String[] args, String user)
            throws Exception {
        return processOutputToString(runCmd(cmd, args, user));
    }

    /**
     * Executes external command as current user and then returns the command output.
     *
     * @param cmd Command to run.
     * @param args Command arguments.
     * @return Output/Console.
     * @throws java.lang.Exception
     */
    public static String exec(String cmd, String[] args)
            throws Exception {
        return processOutputToString(runCmd(cmd, args));
    }

    // ----------------------------------------------------------
    // processOutput
    //
    /**
     * <p>Process output from process.</p>
     *
     * @param p Process to read output from.
     * @return A reader.
     * @throws java.lang.IllegalArgumentException
     * @throws java.io.IOException
     * @throws java.lang.InterruptedException
     */
    public static Reader processOutput(Process p)
            throws IllegalArgumentException, IOException, InterruptedException {
        // The whole output is buffered before the Reader is returned.
        return new StringReader(processOutputToString(p));
    }

    /**
     * <p>Reads standard out/error from a process to a string.</p>
     *
     * @param p Process to read output from.
     * @return Process output.
     * @throws java.lang.IllegalArgumentException
     * @throws java.io.IOException
     * @throws java.lang.InterruptedException
     */
    public static String processOutputToString(Process p)
            throws IllegalArgumentException, IOException, InterruptedException {
        // Hook event listener on to the process.
        StreamReader stdoutReader = new StreamReader(p.getInputStream());
        // Each stream is drained on its own thread, so a full pipe buffer cannot stall the process
        // while waitFor blocks.
        SimpleStreamEventListener stdoutListener = new SimpleStreamEventListener();
        stdoutReader.addListener(stdoutListener);

        StreamReader stderrReader = new StreamReader(p.getErrorStream());
        SimpleStreamEventListener stderrListener = new SimpleStreamEventListener();
        stderrReader.addListener(stderrListener);

        // Spawn new thread for reader to dump output of stderr and stdout to a string.
        ThreadGroup tg = new ThreadGroup("stream-readers");
        // A daemon group is destroyed when its last thread ends, so its parent does not keep it.
        tg.setDaemon(true);


        Thread stderrThread = new Thread(tg, stderrReader);
        Thread stdoutThread = new Thread(tg, stdoutReader);

        stderrThread.start();
        stdoutThread.start();

        // Wait for process to finish.
        int code = p.waitFor();

        // Wait for the wheels to stop turning.
        while (!(stderrListener.isDone() && stdoutListener.isDone())) {
            // If a reader thread ended without reporting done, this loop would otherwise spin
            // forever. A thread that ended after its listener's check is done, not dead.
            if (!stderrThread.isAlive() && !stderrListener.isDone()) {
                throw new IllegalStateException("Unable to read from stderr");
            }

            if (!stdoutThread.isAlive() && !stdoutListener.isDone()) {
                throw new IllegalStateException("Unable to read from stdout");
            }

            // Wait about 1ms ...
            Thread.sleep(1, 0);
        }

        // Something went wrong while reading from err or out, and this is more important than the exit code.
        if (stderrListener.getThrowable() != null) {
            // Read failures take precedence over the exit code, and stderr is checked before
            // stdout.
            throw new IllegalStateException(stderrListener.getThrowable());
        }

        if (stdoutListener.getThrowable() != null) {
            throw new IllegalStateException(stdoutListener.getThrowable());
        }

        // A nonzero exit becomes an IOException carrying the trimmed stderr, or "Command exited
        // with N" when stderr is empty. On success stderr is discarded.
        if (code != 0) {
            // Get stderr message
            String s = stderrListener.toString().trim();
            if (s == null || s.length() == 0) {
                s = "Command exited with " + code;
            }

            throw new IOException(s);
        }

        return stdoutListener.toString();
    }
}
