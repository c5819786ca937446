/*
 * Holds an open request: a path, a flags word, and the attributes to give a file it creates. The
 * public constructor ORs the flags of the open mode and the access mode into one word. readFrom
 * instead takes the raw word from the stream through the protected constructor, since no modes are
 * rebuilt from it. writeTo writes path, flags and attributes after the header in the order
 * readFrom reads them.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.filesystem.AccessMode;
import com.elrorio.inet.filesystem.OpenMode;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH_FXP_OPEN request: opens a file with the SSH_FXF_ flags of its open
 * and access modes, and the attributes of a file it creates.
 */
public class SshFxpOpen extends SftpPacket {

    public static final int TYPE = 3;
    private final String path;
    private final int flags;
    private final SftpFileAttributes attrs;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String path = SshString.readValue(in, encoding);
        int flags = SshUint32.readIntFrom(in);
        // The attributes come last and are always present, even when empty, because the ATTRS
        // flags word says which fields follow.
        SftpPacket packet = new SshFxpOpen(path, flags, SftpFileAttributes.readFrom(in, encoding));
        packet.setId(id);
        return packet;
    }

    public SshFxpOpen(String path, OpenMode openMode, AccessMode accessMode, SftpFileAttributes attrs) {
        this(path, openMode.getFlags() | accessMode.getFlags(), attrs);
    }

    /**
     * Stores the flags exactly as given; nothing checks which bits are set.
     */
    protected SshFxpOpen(String path, int flags, SftpFileAttributes attrs) {
        super(TYPE);
        Preconditions.checkNotNull(path);
        Preconditions.checkNotNull(attrs);
        this.path = path;
        this.flags = flags;
        this.attrs = attrs;
    }

    public String getPath() {
        return path;
    }

    public int getFlags() {
        return flags;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(path, encoding, out);
        SshUint32.writeIntTo(flags, out);
        attrs.writeTo(out, encoding);
    }
}
