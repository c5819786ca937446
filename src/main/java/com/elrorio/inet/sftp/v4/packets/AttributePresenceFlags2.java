/*
 * Builds the bit mask that a version 4 stat request sends to name the attributes it wants, using
 * the field bits of SftpFileAttributes2. Each setter ORs in one bit, so the calls can come in any
 * order, and repeating one changes nothing.
 */
package com.elrorio.inet.sftp.v4.packets;

/**
 * The attributes a version 4 stat request asks for, as the flags of
 * SftpFileAttributes2.
 */
public class AttributePresenceFlags2 {

    private int flags;

    public AttributePresenceFlags2() {
    }

    /**
     * Package-private so the packet readers can wrap the mask they read off the wire.
     */
    AttributePresenceFlags2(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    public void setSizePresent() {
        flags |= SftpFileAttributes2.SIZE;
    }

    public void setPermissionsPresent() {
        flags |= SftpFileAttributes2.PERMISSIONS;
    }

    public void setCreateTimePresent() {
        flags |= SftpFileAttributes2.CREATETIME;
    }

    public void setOwnerGroupPresent() {
        flags |= SftpFileAttributes2.OWNERGROUP;
    }
}
