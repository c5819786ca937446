package com.elrorio.inet.filesystem;

/**
 * How a file is opened: whether it is created, truncated or appended to. The
 * flags are the SSH_FXF_APPEND, SSH_FXF_CREAT and SSH_FXF_TRUNC
 * bits of an SFTP open request.
 */
public final class OpenMode {

    /** Opens an existing file. */
    public static final OpenMode OPEN = new OpenMode(0x00);
    /** Creates a file, emptying one that exists. */
    public static final OpenMode CREATE = new OpenMode(0x18);
    /** Opens a file, creating it if needed, and writes at its end. */
    public static final OpenMode APPEND = new OpenMode(0x0c);

    /**
     * CREATE is 0x10 | 0x08 (truncate, create); APPEND is 0x08 | 0x04 (create, append).
     */
    private final int flags;

    /**
     * The constructor is private, so these three modes are the only ones.
     */
    private OpenMode(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }
}
