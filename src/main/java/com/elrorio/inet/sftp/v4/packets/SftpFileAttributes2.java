/*
 * Reads and writes the version 4 file attribute block. The flags word comes first and decides
 * which optional fields follow. readFrom and writeTo walk the same fixed order: type byte, size,
 * owner and group, permissions, the three times, ACL, then extended pairs. Reading or writing a
 * field out of that order shifts every field after it. One flag bit adds a 32-bit nanosecond word
 * after each time that is present.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.filesystem.FileType;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;
import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The attributes of a file in SFTP version 4: the flags, the file type,
 * then size, owner and group names, permissions, the access, creation and
 * change times (64 bits, with nanoseconds if flagged), the ACL and any
 * extended pairs, each as its flag says.
 */
public class SftpFileAttributes2 extends SftpFileAttributes {

    /**
     * SIZE and PERMISSIONS come from the superclass. Example: flags 0x00000128 is SUBSECOND_TIMES,
     * MODIFYTIME and ACCESSTIME. The block then carries the access time and its nanoseconds, then
     * the modify time and its nanoseconds.
     */
    public static final int ACCESSTIME = 0x00000008;
    public static final int CREATETIME = 0x00000010;
    public static final int MODIFYTIME = 0x00000020;
    public static final int ACL = 0x00000040;
    public static final int OWNERGROUP = 0x00000080;
    public static final int SUBSECOND_TIMES = 0x00000100;

    /**
     * Defaults to UNKNOWN so that writeTo has a code to write even when no type was set.
     */
    private FileType type = FileType.UNKNOWN;
    private String owner;
    private String group;
    private long createTime;
    private int accessNanos;
    private int createNanos;
    private int modifyNanos;
    private byte[] acl;

    public static SftpFileAttributes2 readFrom(InputStream in, String encoding) throws IOException {
        SftpFileAttributes2 attrs = new SftpFileAttributes2();
        // The flags are kept on the object, so writeTo sends back the same set of fields. The type
        // byte follows unconditionally; it is the only field after the flags that is not flagged.
        int flags = attrs.flags = SshUint32.readIntFrom(in);
        attrs.type = FileType.valueOf(Flags.readUnsignedByte(in));
        if ((flags & SIZE) != 0) {
            attrs.size = SshUint64.readLongFrom(in);
        }
        if ((flags & OWNERGROUP) != 0) {
            attrs.owner = SshString.readValue(in, encoding);
            attrs.group = SshString.readValue(in, encoding);
        }
        if ((flags & PERMISSIONS) != 0) {
            attrs.permissions = SshUint32.readIntFrom(in);
        }
        // One bit governs the nanoseconds of all three times. Without it, each present time gets
        // zero nanoseconds.
        boolean nanos = (flags & SUBSECOND_TIMES) != 0;
        if ((flags & ACCESSTIME) != 0) {
            attrs.accessTime = SshUint64.readLongFrom(in);
            attrs.accessNanos = nanos ? SshUint32.readIntFrom(in) : 0;
        }
        if ((flags & CREATETIME) != 0) {
            attrs.createTime = SshUint64.readLongFrom(in);
            attrs.createNanos = nanos ? SshUint32.readIntFrom(in) : 0;
        }
        if ((flags & MODIFYTIME) != 0) {
            attrs.modifyTime = SshUint64.readLongFrom(in);
            attrs.modifyNanos = nanos ? SshUint32.readIntFrom(in) : 0;
        }
        if ((flags & ACL) != 0) {
            // The ACL stays as raw bytes; no encoding is applied to it.
            attrs.acl = SshString.readValue(in);
        }
        // The extended pairs are read last, after every flagged field.
        attrs.readExtended(in, encoding);
        return attrs;
    }

    public SftpFileAttributes2() {
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        SshUint32.writeIntTo(flags, out);
        // OutputStream.write sends only the low eight bits of the code, which matches the single
        // byte that readFrom takes.
        out.write(type.getCode());
        if ((flags & SIZE) != 0) {
            SshUint64.writeLongTo(size, out);
        }
        if ((flags & OWNERGROUP) != 0) {
            SshString.writeValue(owner, encoding, out);
            SshString.writeValue(group, encoding, out);
        }
        if ((flags & PERMISSIONS) != 0) {
            SshUint32.writeIntTo(permissions, out);
        }
        boolean nanos = (flags & SUBSECOND_TIMES) != 0;
        writeTime(ACCESSTIME, accessTime, nanos, accessNanos, out);
        writeTime(CREATETIME, createTime, nanos, createNanos, out);
        writeTime(MODIFYTIME, modifyTime, nanos, modifyNanos, out);
        if ((flags & ACL) != 0) {
            SshString.writeValue(acl, out);
        }
        writeExtended(out, encoding);
    }

    /**
     * Writes a time, and its nanosecond word when nanos is true, only if flag is set in this
     * object's flags. For example, with CREATETIME clear, the create time and its nanoseconds
     * write nothing.
     */
    private void writeTime(int flag, long time, boolean nanos, int nanoseconds, OutputStream out)
    throws IOException {
        if ((flags & flag) != 0) {
            SshUint64.writeLongTo(time, out);
            if (nanos) {
                SshUint32.writeIntTo(nanoseconds, out);
            }
        }
    }

    /**
     * Leaves the flags as they are, because the type is always sent.
     */
    public void setType(FileType type) {
        this.type = type;
    }

    /**
     * Only DIRECTORY counts; any other type, including UNKNOWN, gives false.
     */
    @Override
    public boolean isDirectory() {
        return type == FileType.DIRECTORY;
    }
}
