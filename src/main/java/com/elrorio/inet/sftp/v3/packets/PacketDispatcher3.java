package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.PacketDispatcher;

import java.io.IOException;

/**
 * The server side of SFTP version 3, which adds the link requests.
 */
public interface PacketDispatcher3 extends PacketDispatcher {

    /**
     * Added to the version 3 dispatcher; the base interface has no link requests.
     */
    SftpPacket onSshFxpReadlink(SshFxpReadlink packet) throws IOException;

    SftpPacket onSshFxpSymlink(SshFxpSymlink packet) throws IOException;
}
