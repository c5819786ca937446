/*
 * Callback that a TimestampPacket's accept invokes with the returned clock reading.
 */
package com.elrorio.inet.transfer.engine.core.session.packet;

/**
 * Receives round-trip timestamps.
 */
public interface TimestampListener {

    void onTimestamp(TimestampPacket packet);
}
