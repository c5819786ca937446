package com.elrorio.inet.transfer.engine.core.session.packet;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks the receiver to return the sender's clock reading, in microseconds, to measure the round trip.
 */
public class PingPacket extends Packet {

    /**
     * The sender's clock in microseconds, written as an 8-byte long after the id.
     */
    public final long timestamp;

    public PingPacket(int id, long timestamp) {
        super(id);
        this.timestamp = timestamp;
    }

    /**
     * Dispatch needs a PingListener; other listeners fail the cast.
     */
    @Override
    public void accept(PacketListener listener) {
        ((PingListener) listener).onPing(this);
    }

    @Override
    protected int getType() {
        return PING;
    }

    @Override
    protected void writeFields(DataOutputStream out) throws IOException {
        out.writeLong(timestamp);
    }
}
