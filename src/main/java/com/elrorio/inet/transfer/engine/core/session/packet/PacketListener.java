package com.elrorio.inet.transfer.engine.core.session.packet;

/**
 * Receives the packets of one channel.
 */
public interface PacketListener {

    /**
     * Packets cast their listener to narrower interfaces, which an implementation must also
     * implement.
     */
    void onDispatch(Packet packet);
}
