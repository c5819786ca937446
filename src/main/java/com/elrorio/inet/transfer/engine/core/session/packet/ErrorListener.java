package com.elrorio.inet.transfer.engine.core.session.packet;

/**
 * Learns that the other side failed or cancelled.
 */
public interface ErrorListener {

    void onError(ErrorPacket packet);

    /**
     * Cancellation is reported through the same listener as errors.
     */
    void onCancel(CancelPacket packet);
}
