package com.elrorio.inet.transfer;

import com.elrorio.inet.transfer.engine.core.session.packet.Packet;
import com.elrorio.inet.transfer.engine.core.session.packet.PacketListener;

import java.io.IOException;

/**
 * Sends packets and hands the packets it receives to the listener registered
 * for their channel id.
 */
public interface PacketDispatcher2 {

    /**
     * Each incoming packet goes to the listener registered under the packet's id.
     */
    public void register(int id, PacketListener listener);

    /**
     * After this the id's packets are no longer handed on.
     */
    public void unregister(int id);

    public void send(Packet packet) throws IOException;
}
