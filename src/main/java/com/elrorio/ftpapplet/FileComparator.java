package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the folder picker's local roots by path, ignoring case.
 */
class FileComparator implements Comparator {

    final FileBrowserDialog owner;

    FileComparator(FileBrowserDialog owner) {
        this.owner = owner;
    }

    public int compare(Object o1, Object o2) {
        // Case is ignored, so two paths that differ only in case compare as equal.
        return ((File) o1).getPath().compareToIgnoreCase(((File) o2).getPath());
    }
}
