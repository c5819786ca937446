package com.elrorio.util;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Helpers for local files and the paths between them.
 */
public class FileUtils {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private FileUtils() {
    }

    /**
     * Returns the canonical form of the given file.
     *
     * @param file the file to resolve
     * @return the file with its path made absolute and unique
     * @throws IOException if the path cannot be resolved
     */
    public static File resolve(File file) throws IOException {
        return file.getCanonicalFile();
    }

    /**
     * Returns the path of the directory holding <code>file</code>, relative to <code>base</code>.
     *
     * @param base the directory the result is relative to
     * @param file a file below <code>base</code>
     * @return "" when <code>file</code> lies directly in <code>base</code>, <code>null</code> when it
     * does not lie below <code>base</code>
     * @throws IOException if a path cannot be resolved
     */
    public static String getRelativeParent(File base, File file) throws IOException {
        // Made absolute first so a bare name such as "a.txt" still has a parent directory. Only a
        // filesystem root has none and gives null.
        File parent = file.getAbsoluteFile().getParentFile();
        return parent == null ? null : getRelativePath(base, parent, false);
    }

    /**
     * Returns the path of <code>file</code> relative to <code>root</code>.
     *
     * @param root        the directory the result is relative to
     * @param file        a file below <code>root</code>
     * @param includeRoot whether the result starts with the name of <code>root</code>
     * @return the relative path, "" for <code>root</code> itself, <code>null</code> when
     * <code>file</code> does not lie below <code>root</code>
     * @throws IOException if a path cannot be resolved
     */
    public static String getRelativePath(File root, File file, boolean includeRoot) throws IOException {
        // Both paths are made canonical because the test below compares strings. ".", ".." and
        // symbolic links must resolve the same way on both sides.
        File canonicalRoot = root.getCanonicalFile();
        String path = relativize(canonicalRoot.getPath(), file.getCanonicalPath());
        if (path == null || !includeRoot) {
            return path;
        }
        // Example: root "/data/app" and file "/data/app/conf/x" give "app/conf/x" (with the
        // platform separator). The root itself gives "app".
        return path.length() == 0 ? canonicalRoot.getName() : canonicalRoot.getName() + File.separator + path;
    }

    /**
     * Lists the files below the given directory, descending into its subdirectories.
     *
     * @param dir the directory to list
     * @return the paths of the files, as <code>String</code>s
     */
    public static Vector listTree(File dir) {
        Vector paths = new Vector();
        for (Enumeration e = new FileLister(dir.getPath(), "*", true, false, false); e.hasMoreElements(); ) {
            paths.addElement(((File) e.nextElement()).getPath());
        }
        return paths;
    }

    /**
     * Lists the directories below the given directory, descending into them.
     *
     * @param dir the directory to list
     * @return the paths of the directories, as <code>String</code>s
     */
    public static Vector listDirectories(File dir) {
        Vector paths = new Vector();
        for (Enumeration e = new FileLister(dir.getPath(), "*", true, true, false); e.hasMoreElements(); ) {
            File file = (File) e.nextElement();
            // Only directories are kept from the entries the lister returns.
            if (file.isDirectory()) {
                paths.addElement(file.getPath());
            }
        }
        return paths;
    }

    private static String relativize(String rootPath, String path) {
        if (path.equals(rootPath)) {
            return "";
        }
        // The separator is appended so that root "/a/b" does not match "/a/bc/x". A root that
        // already ends in one, such as "/", is used as is, so "/etc" gives "etc".
        String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
        // A path outside the root gives null, not an exception.
        return path.startsWith(prefix) ? path.substring(prefix.length()) : null;
    }
}
