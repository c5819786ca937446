/*
 * Carries the attributes of a stat reply. readFrom reads the request id and then an ATTRS
 * structure, and writeTo writes the packet header followed by the attributes, in the same order.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH_FXP_ATTRS reply: the attributes a stat request asked for.
 */
public class SshFxpAttrs extends SftpPacket {

    public static final int TYPE = 105;
    private final SftpFileAttributes attrs;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        // The id is read before the packet exists and set on it afterwards, so the reply can still
        // be paired with its request.
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpAttrs(SftpFileAttributes.readFrom(in, encoding));
        packet.setId(id);
        return packet;
    }

    public SshFxpAttrs(SftpFileAttributes attrs) {
        super(TYPE);
        Preconditions.checkNotNull(attrs);
        this.attrs = attrs;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        attrs.writeTo(out, encoding);
    }
}
