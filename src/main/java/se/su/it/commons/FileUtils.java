package se.su.it.commons;

import java.io.File;
import java.io.IOException;

/**
 * File utlities.
 *
 */
public class FileUtils {

    /**
     * Get root of a file.
     *
     * @param f File to get root of.
     * @return Root part of <code>f</code>.
     */
    public static File getRoot(File f) {

        // For a relative path this stops at its first named component, e.g. new File("a/b") gives
        // "a", not a filesystem root.
        while (f.getParentFile() != null) {
            f = f.getParentFile();
        }

        return f;
    }

    /**
     * A <code>find(1)</code> style traversion of a file and all of it's children.
     *
     * @param root Directory or file to start with.
     * @param filter Filter to use.
     * @throws java.lang.Exception
     */
    public static void find(File root, FindFilter filter) throws Exception {

        if (root.isFile()) {
            filter.file(root);
        } else {
            // The directory callback runs before its children, and returning false skips them.
            // Child order follows listFiles and is unspecified.
            if (filter.directory(root)) {
                // listFiles gives null for a directory that cannot be read or does not exist.
                File[] children = root.listFiles();
                if (children == null) {
                    throw new IOException("Unable to list " + root);
                }
                for (File child : children) {
                    find(child, filter);
                }
            }
        }
    }
}
