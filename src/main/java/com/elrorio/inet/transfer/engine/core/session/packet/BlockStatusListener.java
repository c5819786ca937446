package com.elrorio.inet.transfer.engine.core.session.packet;

/**
 * Receives block status packets.
 */
public interface BlockStatusListener {

    /**
     * Called with each block status packet of the channel.
     */
    void onBlockStatus(BlockStatusPacket packet);
}
