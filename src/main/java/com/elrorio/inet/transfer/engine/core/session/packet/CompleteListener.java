package com.elrorio.inet.transfer.engine.core.session.packet;

/**
 * Learns that the sender has sent everything.
 */
public interface CompleteListener {

    /**
     * Called when a CompletePacket for the channel arrives.
     */
    void onComplete(CompletePacket packet);
}
