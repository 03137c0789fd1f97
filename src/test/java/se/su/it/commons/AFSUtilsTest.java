/*
 * Tests AFSUtils against stub vos and fs commands that record their effects as files in the folder
 * named by AFS_STUB_STATE. Every test wipes that folder first. It then reads files such as
 * volumes/<name>, mounts, quotas, acl and negacl, whose lines are tab-separated, to see which
 * calls reached the stubs.
 */
package se.su.it.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs against stubs/vos and stubs/fs, whose state folder AFS_STUB_STATE names.
 */
public class AFSUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The environment variable must be set: new File(null) throws NullPointerException, which
     * would fail when the test class is built.
     */
    private final File state = new File(System.getenv("AFS_STUB_STATE"));
    private final AFSUtils afs = AFSUtils.newInstance("afsadmin");

    @Before
    public void clearState() throws Exception {
        // Removes all stub state, so each state file a test reads holds only what that test
        // caused.
        ExecUtils.exec("rm", new String[]{"-rf", state.getPath()});
    }

    private List<String> state(String name) throws IOException {
        return Files.readAllLines(new File(state, name).toPath());
    }

    @Test
    public void makeAndMountVolume() throws Exception {
        File dir = new File(tmp.getRoot(), "project-alpha");
        afs.makeAndMountVolume(dir, null, "afs1.example", "vicepa", 5000);

        // The assertion fixes the derived name: the prefix "svn." plus the first 11 characters of
        // "project-alpha", giving 15 characters. makeAndMountVolume was given null for the volume,
        // and the volumes check below shows that it used this same name.
        String volume = afs.randomVolumeName("svn.", "project-alpha");
        assertEquals("svn.project-alp", volume);
        assertTrue(new File(state, "volumes/" + volume).exists());
        // Mount and quota records are the absolute path, a tab, then the volume or the quota (5000
        // here).
        assertEquals(Arrays.asList(dir.getAbsolutePath() + "\t" + volume), state("mounts"));
        assertEquals(Arrays.asList(dir.getAbsolutePath() + "\t5000"), state("quotas"));
    }

    @Test
    public void failedMountRemovesTheVolume() throws Exception {
        // The folder already exists, so the stub's mount fails with "File exists". The test then
        // checks that the volume created before the mount is gone and that no mount was recorded.
        File dir = tmp.newFolder("taken");
        try {
            afs.makeAndMountVolume(dir, "vol.taken", "afs1.example", "vicepa", 5000);
            fail("no exception");
        } catch (IOException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains("File exists"));
        }
        assertFalse(new File(state, "volumes/vol.taken").exists());
        assertTrue(state("mounts").isEmpty());
    }

    @Test
    public void setAclReachesEveryDirectory() throws Exception {
        File root = tmp.newFolder("root");
        File deep = new File(root, "sub/deep");
        deep.mkdirs();
        new File(root, "sub/file.txt").createNewFile();

        // The rights string pairs a name with its rights. Each directory under the root, the root
        // included, gets one acl line per pair, and the plain file gets none. With the last
        // argument false, negacl stays empty.
        afs.setAcl(root, "user rl group rlidwk", true, false);

        HashSet<String> expected = new HashSet<String>();
        for (File dir : new File[]{root, deep.getParentFile(), deep}) {
            expected.add(dir.getAbsolutePath() + "\tuser\trl");
            expected.add(dir.getAbsolutePath() + "\tgroup\trlidwk");
        }
        assertEquals(expected, new HashSet<String>(state("acl")));
        assertTrue(state("negacl").isEmpty());
    }
}
