package com.elrorio.inet.transfer.engine.core.session.packet;

/**
 * Learns that the receiver is ready.
 */
public interface FinishListener {

    /**
     * Called by FinishPacket.accept; the packet carries only its channel id.
     */
    void onFinish(FinishPacket packet);
}
