/*
 * Callback type that AckPacket.accept casts its listener to.
 */
package com.elrorio.inet.transfer.engine.core.session.packet;

/**
 * Receives block acknowledgements.
 */
public interface AckListener {

    void onAck(AckPacket packet);
}
