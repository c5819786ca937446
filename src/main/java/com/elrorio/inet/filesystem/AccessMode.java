package com.elrorio.inet.filesystem;

/**
 * What a file is opened for: reading, writing or both. The flags are the
 * SSH_FXF_READ and SSH_FXF_WRITE bits of an SFTP open request.
 */
public final class AccessMode {

    public static final AccessMode READ = new AccessMode(0x01);
    public static final AccessMode WRITE = new AccessMode(0x02);
    /**
     * Both bits: 0x01 | 0x02.
     */
    public static final AccessMode READ_WRITE = new AccessMode(0x03);

    private final int flags;

    /**
     * The constructor is private, so only these three instances exist and they can be compared by
     * identity.
     */
    private AccessMode(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }
}
