package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;

import java.io.IOException;

/**
 * A request that a server hands to the dispatcher method of its type.
 */
public interface Dispatchable {

    /**
     * @return the reply to the request
     */
    SftpPacket accept(PacketDispatcher dispatcher) throws IOException;
}
