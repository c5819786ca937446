/*
 * Callback that a PingPacket's accept invokes for each received ping.
 */
package com.elrorio.inet.transfer.engine.core.session.packet;

/**
 * Receives pings.
 */
public interface PingListener {

    void onPing(PingPacket packet);
}
