package com.elrorio.inet.filesystem;

/**
 * The type of a file, with its code in SFTP attributes (version 4 on).
 */
public final class FileType {

    public static final FileType REGULAR = new FileType(1);
    public static final FileType DIRECTORY = new FileType(2);
    public static final FileType SYMLINK = new FileType(3);
    public static final FileType SPECIAL = new FileType(4);
    public static final FileType UNKNOWN = new FileType(5);

    /**
     * Ordered by code, so code n sits at index n - 1.
     */
    private static final FileType[] TYPES = {REGULAR, DIRECTORY, SYMLINK, SPECIAL, UNKNOWN};

    private final int code;

    private FileType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The type of the code, or UNKNOWN for a code out of range.
     */
    public static FileType valueOf(int code) {
        // For example, 2 gives TYPES[1], DIRECTORY; 0 or 9 gives UNKNOWN.
        return code >= 1 && code <= TYPES.length ? TYPES[code - 1] : UNKNOWN;
    }
}
