/*
 * Orders FileEntry values so directories come before non-directories, and entries of the same kind
 * are ordered by name in case-sensitive String order.
 */
package com.elrorio.inet.transport;

import java.util.Comparator;

public class FileEntryComparator implements Comparator<FileEntry> {

    public int compare(FileEntry file1, FileEntry file2) {
        if (file1.isDirectory() && !file2.isDirectory())
            return -1;
        if (file2.isDirectory() && !file1.isDirectory())
            return 1;
        return file1.name.compareTo(file2.name);
    }
}
