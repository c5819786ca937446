/*
 * Carries a version 4 open request. readFrom decodes the id, the path in the given encoding, a
 * 32-bit flags word and a version 4 attribute block. The raw flags go to the private constructor,
 * while code that builds a request uses the public one with an OpenMode and an AccessMode.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.filesystem.AccessMode;
import com.elrorio.inet.filesystem.OpenMode;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpOpen;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * The version 4 SSH_FXP_OPEN request, with version 4 attributes.
 */
public class SshFxpOpen2 extends SshFxpOpen {

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String path = SshString.readValue(in, encoding);
        int flags = SshUint32.readIntFrom(in);
        SftpPacket packet = new SshFxpOpen2(path, flags, SftpFileAttributes2.readFrom(in, encoding));
        packet.setId(id);
        return packet;
    }

    public SshFxpOpen2(String path, OpenMode openMode, AccessMode accessMode, SftpFileAttributes2 attrs) {
        super(path, openMode, accessMode, attrs);
    }

    /**
     * Private, because only readFrom has the flags already in wire form.
     */
    private SshFxpOpen2(String path, int flags, SftpFileAttributes2 attrs) {
        super(path, flags, attrs);
    }
}
