package com.elrorio.inet.transport;

/**
 * The type of a remote {@link FileEntry}.
 */
public enum EntryType {
    /**
     * On the wire a type is one boolean, true for DIRECTORY.
     */
    FILE,
    DIRECTORY
}
