package se.su.it.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SVNUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both helpers use UTF-8 so written and read text compare byte for byte.
     */
    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void repositoryLifecycle() throws Exception {
        SVNUtils svn = SVNUtils.newInstance("svnuser");
        File repo = new File(tmp.getRoot(), "repo");
        File wc = new File(tmp.getRoot(), "wc");
        String url = "file://" + repo.getAbsolutePath();
        svn.create(repo, "fsfs");
        ExecUtils.exec("svn", new String[]{"checkout", url, wc.getAbsolutePath()});

        File a = new File(wc, "a.txt");
        File b = new File(wc, "b.txt");
        write(a, "a\n");
        write(b, "b\n");
        svn.add(a);
        svn.add(b);
        // Commits two files in one call with one message.
        svn.commit(new File[]{a, b}, "add a and b");

        write(a, "changed\n");
        // Revert restores the committed text and discards the local edit.
        svn.revert(a);
        assertEquals("a\n", read(a));

        svn.remove(b);
        svn.commit(wc, "remove b");
        svn.up(wc);
        assertEquals("a.txt\n", ExecUtils.exec("svn", new String[]{"ls", url}));
        // After the update, the working copy's revision is asserted to be 3.
        assertEquals("3", ExecUtils.exec("svn", new String[]{"info", "--show-item", "revision", wc.getPath()}).trim());

        File hook = tmp.newFile("refuse");
        write(hook, "#!/bin/sh\necho 'commits are closed' >&2\nexit 1\n");
        hook.setExecutable(true);
        // The hook prints to stderr and exits 1. The next commit must fail with that text in the
        // exception message.
        svn.setHook(repo, "pre-commit", hook.getAbsolutePath());
        write(a, "changed\n");
        try {
            svn.commit(a, "refused");
            fail("no exception");
        } catch (IOException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains("commits are closed"));
        }
    }
}
