package se.su.it.commons;

import java.io.File;

/**
 * SVN and SVNAdmin utilities.
 *
 *
 * 
 */
public class SVNUtils {

    /**
     * Identity used for every svn, svnadmin, rm and ln call.
     */
    private ExecIdentity runAs;
    private static final String SVN = "svn";
    private static final String SVNADMIN = "svnadmin";

    /**
     * Create an instance that uses specified identity to run SVN commands.
     *
     * @param runAs Identity to run SVN commands as.
     * @return SVNUtil instance.
     */
    public static SVNUtils newInstance(ExecIdentity runAs) {
        return new SVNUtils(runAs);
    }

    /**
     * Create an instance that uses specified identity to run SVN commands.
     *
     * @param user User to run SVN commands as.
     * @return SVNUtil instance.
     */
    public static SVNUtils newInstance(String user) {
        return newInstance(new ExecIdentity(user));
    }

    /**
     * See {@link #newInstance(se.su.it.commons.ExecIdentity) newInstance}.
     *
     * @param runAs User identity to run SVN commands as.
     */
    protected SVNUtils(ExecIdentity runAs) {
        this.runAs = runAs;
    }

    private ExecIdentity svnUser() {
        return runAs;
    }

    /**
     * Update a directory.
     *
     * @param directory
     * @throws java.lang.Exception
     */
    public void up(File directory)
            throws Exception {

        ExecUtils.exec(SVN, new String[]{"up", directory.getAbsolutePath()}, svnUser());
    }

    /**
     * Commit mupltiple files.
     *
     * @param files
     * @param message
     * @throws java.lang.Exception
     */
    public void commit(File[] files, String message)
            throws Exception {
        // Makes one commit per file, each its own revision. A failure stops the loop and earlier
        // commits stay.
        for (File file : files) {
            commit(file, message);
        }
    }

    /**
     * Commit a file.
     *
     * @param file File to commit.
     * @param message Commit message.
     * @throws java.lang.Exception
     */
    public void commit(File file, String message)
            throws Exception {
        // Uses toString, not the absolute path, so a relative File resolves against the JVM's
        // working directory. The message is a single argument and needs no shell quoting.
        ExecUtils.exec(SVN, new String[]{"commit", "-m", message, file.toString()}, svnUser());
    }

    /**
     * Revert a file.
     *
     * @param file File to revert.
     * @throws java.lang.Exception
     */
    public void revert(String file)
            throws Exception {
        ExecUtils.exec(SVN, new String[]{"revert", file}, svnUser());
    }

    /**
     * Revert a file.
     *
     * @param file File to revert.
     * @throws java.lang.Exception
     */
    public void revert(File file)
            throws Exception {
        revert(file.getAbsolutePath());
    }

    /**
     * Revert multiple files.
     *
     * @param files
     * @throws java.lang.Exception
     */
    public void revert(File[] files)
            throws Exception {
        // Stops at the first failing revert, and earlier files stay reverted.
        for (File file : files) {
            revert(file.getAbsolutePath());
        }
    }

    /**
     * Revert multiple files.
     *
     * @param files
     * @throws java.lang.Exception
     */
    public void revert(String[] files)
            throws Exception {
        for (String file : files) {
            revert(file);
        }
    }

    /**
     * Add a file to current SVN repository.
     *
     * @param file File to add.
     * @throws java.lang.Exception
     */
    public void add(File file) throws Exception {
        ExecUtils.exec(SVN, new String[]{
                    "add",
                    file.getAbsolutePath()}, svnUser());
    }

    /**
     * Remove a file from current SVN repository.
     *
     * @param file File to remove.
     * @throws java.lang.Exception
     */
    public void remove(File file) throws Exception {
        ExecUtils.exec(SVN, new String[]{
                    "remove",
                    file.getAbsolutePath()}, svnUser());
    }

    /**
     * Create a new SVN repository.
     *
     * @param directory Directory to create in.
     * @param type Repository type.
     * @throws java.lang.Exception
     */
    public void create(File directory, String type)
            throws Exception {
        // type goes to --fs-type, e.g. "fsfs".
        ExecUtils.exec(SVNADMIN, new String[]{
                    "create",
                    "--fs-type", type,
                    directory.getAbsolutePath()}, svnUser());
    }

    /**
     * Set a hook in a SVN repository.
     *
     * @param directory Path to SVN repository.
     * @param hook SVN hook to set.
     * @param path Path to script.
     * @throws java.lang.Exception
     */
    public void setHook(File directory, String hook, String path)
            throws Exception {
        // rm -f runs first so ln -s does not fail on an existing hook, and it succeeds when there
        // is none. A relative path is resolved by the link from the hooks directory, and the link
        // is created as the run identity.
        String dir = directory.getAbsolutePath();
        // For example ".../repo/hooks/pre-commit".
        String hookLink = dir + File.separatorChar
                + "hooks" + File.separatorChar + hook;

        // Remove existing hook
        ExecUtils.exec("rm", new String[]{
                    "-f", hookLink}, svnUser());

        // Symlink to script.
        ExecUtils.exec("ln", new String[]{
                    "-s",
                    path, hookLink}, svnUser());
    }
}
