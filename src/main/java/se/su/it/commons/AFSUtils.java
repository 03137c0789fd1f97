package se.su.it.commons;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * AFS utilities.
 *
 */
public class AFSUtils {

    /**
     * Identity passed to every vos and fs call. ExecUtils wraps the command in the token script
     * when the identity is non-null, so AFS tokens come from this identity.
     */
    private ExecIdentity runAs;

    /**
     * Create an instance that uses specified identity to run AFS commands.
     * <p>
     * See {@link se.su.it.commons.ExecUtils#runCmd(String, String[], ExecIdentity) runCmd}.
     *
     * @param runAs Identity to run AFS commands as.
     * @return AFS utilities instance.
     */
    public static AFSUtils newInstance(ExecIdentity runAs) {
        return new AFSUtils(runAs);
    }

    /**
     * Create an instance that uses specified identity to run AFS commands.
     * <p>
     * See {@link #newInstance(ExecIdentity) newInstance}
     *
     * @param user Identity to run as.
     * @return AFS utilities instance.
     */
    public static AFSUtils newInstance(String user) {
        return newInstance(new ExecIdentity(user));
    }

    protected AFSUtils(ExecIdentity runAs) {
        this.runAs = runAs;
    }

    /**
     * Generate a volume name based on a prefix and a unique part.
     * Makes sure the result is at most 15 characters long.
     *
     * @param prefix Volume prefix.
     * @param dn A unique string to be appended to prefix.
     * @return valid AFS volume name.
     */
    public String randomVolumeName(String prefix, String dn) {
        // The result is deterministic: the same prefix and dn always give the same volume name.
        // Only the total is capped, so a prefix of 15 or more characters leaves nothing of dn.
        String volume = prefix + dn;

        // Caps the name at 15 characters, e.g. "svn." + "project-alpha" (17 characters) becomes
        // "svn.project-alp".
        if (volume.length() > 15) {
            volume = volume.substring(0, 15);
        }

        return volume;
    }

    /**
     * Create a volume, mount it at a location an set quota.
     *
     * @param directory Directory to mount at
     * @param volume Volume name to use. If set to <code>null</code> a name will be calculated with {@link #randomVolumeName(java.lang.String, java.lang.String) randomVolumeName}.
     * @param fs AFS server to create volume on.
     * @param part Partition to use (example: <code>vicepa</code>).
     * @param quota Initial quota for volume.
     * @throws java.lang.Exception
     */
    public void makeAndMountVolume(File directory, String volume, String fs, String part, int quota) throws Exception {

        if (volume == null) {
            // The name comes from the directory's last path component, so two directories whose
            // names share their first 11 characters get the same volume name.
            volume = randomVolumeName("svn.", directory.getName());
        }

        // Create new volume
        ExecUtils.exec("vos", new String[]{"create", fs, part, volume}, runAs);

        // Setup volume
        try {
            // The volume already exists at this point, so a failure in mkm or sq has to remove it
            // again.
            String absolutePath = directory.getAbsolutePath();
            ExecUtils.exec("fs", new String[]{"mkm", absolutePath, volume}, runAs);

            // Set initial quota
            ExecUtils.exec("fs", new String[]{"sq", absolutePath, Integer.toString(quota)}, runAs);
        } catch (Exception ex) {
            // Remove volume if we cant mount it.
            ExecUtils.exec("vos", new String[]{"remove", "-id", volume}, runAs);
            // The original cause is rethrown after cleanup. If vos remove throws first, that
            // exception escapes instead.
            throw ex;
        }
    }

    /**
     * Recursive set ACL recursively on a directory and its subdirectories.
     *
     * @param directory Root directory.
     * @param acl Access controll list syntax.
     * @param clear Clear existing access controll lists before settings the new ones.
     * @param negative Set the entries as negative rights.
     * @throws java.lang.Exception
     */
    public void setAcl(File directory, String acl, boolean clear, boolean negative) throws Exception {
        // Whitespace separates the ACL into fs arguments, e.g. "user rl group rlidwk" becomes four
        // entries after -acl.
        final String[] aclparts = acl.split("\\s+");

        List<String> args = new ArrayList<String>();
        args.add("sa");
        args.add("-dir");
        // Placeholder at index 2. The filter overwrites it with each directory's path, so the
        // order "sa", "-dir", "." must stay.
        args.add(".");
        args.add("-acl");

        for (String aclPart : aclparts) {
            args.add(aclPart);
        }

        if (clear) {
            args.add("-clear");
        }

        if (negative) {
            args.add("-negative");
        }

        final String[] tmplArgs = args.toArray(new String[args.size()]);

        // Pre-order walk: each directory gets its ACL before its children are visited. A failing
        // fs call stops the walk and leaves earlier directories changed. A root that is a file
        // gets no ACL.
        FileUtils.find(directory, new FindFilter() {

            @Override
            public boolean directory(File directory) throws Exception {
                // One array is reused for every call. This holds only because find visits
                // directories one at a time.
                tmplArgs[2] = directory.getAbsolutePath();
                ExecUtils.exec("fs", tmplArgs, runAs);
                return true; // Check all directories
            }

            @Override
            public void file(File file) {
            } // Ignore files
        });
    }

    /**
     * <p>Recursive set ACL recursively on a directory and its subdirectories.</p>
     * <p>Calls {@link #setAcl(java.io.File, java.lang.String, boolean, boolean) setAcl} with <code>clear</code> and <code>negative</code> set
     * to false.</p>
     *
     * @param directory Root directory.
     * @param acl Access controll list syntax.
     * @throws java.lang.Exception
     */
    public void setAcl(File directory, String acl) throws Exception {
        setAcl(directory, acl, false, false);
    }
}
