/*
 * Decodes a version 4 mkdir request in wire order: the id, the path in the given encoding, then a
 * version 4 attribute block. The constructor takes SftpFileAttributes2, so only version 4
 * attributes can be passed.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpMkdir;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * The version 4 SSH_FXP_MKDIR request, with version 4 attributes.
 */
public class SshFxpMkdir2 extends SshFxpMkdir {

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String path = SshString.readValue(in, encoding);
        SftpPacket packet = new SshFxpMkdir2(path, SftpFileAttributes2.readFrom(in, encoding));
        packet.setId(id);
        return packet;
    }

    public SshFxpMkdir2(String path, SftpFileAttributes2 attrs) {
        super(path, attrs);
    }
}
