/*
 * Reads and writes the ATTRS structure. readFrom reads only the fields whose bits are set in the
 * flags word, and writeTo writes the same fields in the same order, so the flags alone set the
 * layout on the wire. Fields whose bit is clear keep their default of zero.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attributes of a file in SFTP version 3 (ATTRS): a flags word saying
 * which of size, owner ids, permissions and times follow, then those, then
 * any extended pairs.
 */
public class SftpFileAttributes {

    /**
     * Bits of the flags word, each marking one group of fields as present.
     */
    public static final int SIZE = 0x00000001;
    public static final int UIDGID = 0x00000002;
    public static final int PERMISSIONS = 0x00000004;
    public static final int ACMODTIME = 0x00000008;
    public static final int EXTENDED = 0x80000000;

    /**
     * Octal masks for the file-type bits of the permissions word.
     */
    private static final int TYPE_MASK = 0170000;
    private static final int TYPE_DIRECTORY = 0040000;

    public static boolean controlFlag;
    public static boolean earlyExit;

    /**
     * Decides what writeTo writes: a field set without its flag bit is left off the wire.
     */
    protected int flags;
    protected long size;
    protected int uid;
    protected int gid;
    protected int permissions;
    protected long accessTime;
    protected long modifyTime;
    /**
     * A LinkedHashMap keeps insertion order, so extended pairs are written in the order they were
     * put in; keys are String and values byte[].
     */
    protected final Map extended = new LinkedHashMap();

    public static SftpFileAttributes readFrom(InputStream in, String encoding) throws IOException {
        SftpFileAttributes attrs = new SftpFileAttributes();
        // Kept on the instance as well as locally, because readExtended tests the field rather
        // than a parameter.
        int flags = attrs.flags = SshUint32.readIntFrom(in);
        if ((flags & SIZE) != 0) {
            attrs.size = SshUint64.readLongFrom(in);
        }
        if ((flags & UIDGID) != 0) {
            attrs.uid = SshUint32.readIntFrom(in);
            attrs.gid = SshUint32.readIntFrom(in);
        }
        if ((flags & PERMISSIONS) != 0) {
            attrs.permissions = SshUint32.readIntFrom(in);
        }
        if ((flags & ACMODTIME) != 0) {
            // The times are read as long values from 32-bit fields.
            attrs.accessTime = SshUint32.readLongFrom(in);
            attrs.modifyTime = SshUint32.readLongFrom(in);
        }
        attrs.readExtended(in, encoding);
        return attrs;
    }

    protected void readExtended(InputStream in, String encoding) throws IOException {
        if ((flags & EXTENDED) != 0) {
            // Reads a count, then that many name and value pairs; if a name repeats, the later
            // value replaces the earlier one in the map.
            for (int count = SshUint32.readIntFrom(in); count > 0; count--) {
                extended.put(SshString.readValue(in, encoding), SshString.readValue(in));
            }
        }
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        SshUint32.writeIntTo(flags, out);
        if ((flags & SIZE) != 0) {
            SshUint64.writeLongTo(size, out);
        }
        if ((flags & UIDGID) != 0) {
            SshUint32.writeIntTo(uid, out);
            SshUint32.writeIntTo(gid, out);
        }
        if ((flags & PERMISSIONS) != 0) {
            SshUint32.writeIntTo(permissions, out);
        }
        if ((flags & ACMODTIME) != 0) {
            SshUint32.writeLongTo(accessTime, out);
            SshUint32.writeLongTo(modifyTime, out);
        }
        writeExtended(out, encoding);
    }

    protected void writeExtended(OutputStream out, String encoding) throws IOException {
        if ((flags & EXTENDED) != 0) {
            // The count written is the map's size, so it always matches the number of pairs that
            // follow.
            SshUint32.writeIntTo(extended.size(), out);
            for (Iterator i = extended.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry) i.next();
                SshString.writeValue((String) entry.getKey(), encoding, out);
                SshString.writeValue((byte[]) entry.getValue(), out);
            }
        }
    }

    public long getSize() {
        return size;
    }

    /**
     * The time of the last change, in seconds since 1970.
     */
    public long getModifyTime() {
        return modifyTime;
    }

    /**
     * Example: permissions 040755 masks to 040000 and counts as a directory, while 0100644 masks
     * to 0100000 and does not; with the PERMISSIONS bit unset, permissions is 0 and the answer is
     * false.
     */
    public boolean isDirectory() {
        return (permissions & TYPE_MASK) == TYPE_DIRECTORY;
    }
}
