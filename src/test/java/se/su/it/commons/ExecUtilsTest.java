/*
 * Runs real commands through ExecUtils and ProcessExecuter. It checks that stdout is captured on
 * every run and that a nonzero exit becomes an IOException carrying stderr, or the exit code when
 * stderr is empty. It also checks that the identity variants run through the script named by the
 * run.token.script system property, with the arguments that script receives.
 */
package se.su.it.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.IOException;

import org.junit.Test;

import se.su.it.commons.process.ProcessExecuter;

public class ExecUtilsTest {

    @Test
    public void execReadsTheOutputOfEveryRun() throws Exception {
        // The readers may end in any order around the wait loop; no run may count them as dead.
        for (int i = 0; i < 50; i++) {
            assertEquals("x\n", ExecUtils.exec("echo", new String[]{"x"}));
        }
        // processOutput gives a reader over the stdout of the Process that runCmd started. printf
        // turns the two characters \n in its argument into a line break, so two lines come back.
        BufferedReader reader = new BufferedReader(
                ExecUtils.processOutput(ExecUtils.runCmd("printf", new String[]{"a b\\nc"})));
        assertEquals("a b", reader.readLine());
        assertEquals("c", reader.readLine());
    }

    @Test
    public void nonzeroExitIsAnIOExceptionWithStderr() throws Exception {
        // Stdout "out" is dropped and the message is stderr without its newline. With no stderr,
        // the message is "Command exited with" followed by the code.
        assertExecFails("oops", "echo out; echo oops >&2; exit 3");
        assertExecFails("Command exited with 2", "exit 2");
    }

    private static void assertExecFails(String message, String script) throws Exception {
        try {
            ExecUtils.exec("sh", new String[]{"-c", script});
            fail("no exception for " + script);
        } catch (IOException ex) {
            assertEquals(message, ex.getMessage());
        }
    }

    @Test
    public void execAsIdentityRunsThroughTheRunTokenScript() throws Exception {
        // Passing a user name routes the command through the run-token script configured for the
        // test JVM.
        assertEquals("hi\n", ExecUtils.exec("echo", new String[]{"hi"}, "alice"));
    }

    @Test
    public void identityCommandLine() throws Exception {
        // The saved value is restored in finally, so later tests still use the real script.
        String script = System.getProperty("run.token.script");
        // echo as the script prints the command line it is given.
        System.setProperty("run.token.script", "echo");
        try {
            // The expected line shows the order: --user, then --keytab when the identity has one,
            // then the command and its arguments.
            assertEquals("--user alice id -u\n", ExecUtils.exec("id", new String[]{"-u"}, "alice"));
            assertEquals("--user alice --keytab /etc/alice.keytab id -u\n", ExecUtils.exec(
                    "id", new String[]{"-u"}, new ExecIdentity("alice", "/etc/alice.keytab")));
        } finally {
            System.setProperty("run.token.script", script);
        }
    }

    @Test
    public void processExecuterReturnsStdoutOrFails() throws Exception {
        ProcessExecuter executer = new ProcessExecuter();
        // doExec takes an already started Process and returns its stdout. On failure, the message
        // is stderr trimmed of the newline.
        assertEquals("x\n", executer.doExec(new ProcessBuilder("echo", "x").start()));
        try {
            executer.doExec(new ProcessBuilder("sh", "-c", "echo bad >&2; exit 1").start());
            fail("no exception");
        } catch (IOException ex) {
            assertEquals("bad", ex.getMessage());
        }
    }
}
