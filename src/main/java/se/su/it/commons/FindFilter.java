package se.su.it.commons;

import java.io.File;

/**
 * {@link se.su.it.commons.FileUtils#find(java.io.File, se.su.it.commons.FindFilter) find} filter that
 * process files and directories.
 *
 */
public interface FindFilter {

    /**
     * Process a directory.
     *
     * @param directory Directory for filter to process.
     * @return true if children to this directory should be visited.
     * @throws java.lang.Exception On errors.
     */
    public boolean directory(File directory) throws Exception;

    /**
     * Process a file.
     *
     * @param file File for filter to process.
     * @throws java.lang.Exception On errors.
     */
    public void file(File file) throws Exception;
}
