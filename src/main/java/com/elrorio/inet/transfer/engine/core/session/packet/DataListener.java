/*
 * Callback that a DataPacket's accept invokes, handing over one received data segment.
 */
package com.elrorio.inet.transfer.engine.core.session.packet;

/**
 * Receives data segments.
 */
public interface DataListener {

    void onData(DataPacket packet);
}
