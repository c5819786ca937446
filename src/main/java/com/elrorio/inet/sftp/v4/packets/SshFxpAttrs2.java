/*
 * Decodes a version 4 attributes reply. It reads the request id as an unsigned 32-bit value into a
 * long, then a version 4 attribute block through SftpFileAttributes2.readFrom. The id is set after
 * construction because the constructor takes only the attributes.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * The version 4 SSH_FXP_ATTRS reply, with version 4 attributes.
 */
public class SshFxpAttrs2 extends SshFxpAttrs {

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpAttrs2(SftpFileAttributes2.readFrom(in, encoding));
        packet.setId(id);
        return packet;
    }

    public SshFxpAttrs2(SftpFileAttributes2 attrs) {
        super(attrs);
    }
}
