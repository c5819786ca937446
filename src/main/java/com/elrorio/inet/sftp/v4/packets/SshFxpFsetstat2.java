/*
 * Decodes a version 4 set-attributes-by-handle request in wire order: the id, the handle as raw
 * bytes, then a version 4 attribute block. The constructor takes SftpFileAttributes2, so only
 * version 4 attributes can be passed.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpFsetstat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * The version 4 SSH_FXP_FSETSTAT request, with version 4 attributes.
 */
public class SshFxpFsetstat2 extends SshFxpFsetstat {

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readValue(in);
        SftpPacket packet = new SshFxpFsetstat2(handle, SftpFileAttributes2.readFrom(in, encoding));
        packet.setId(id);
        return packet;
    }

    public SshFxpFsetstat2(byte[] handle, SftpFileAttributes2 attrs) {
        super(handle, attrs);
    }
}
