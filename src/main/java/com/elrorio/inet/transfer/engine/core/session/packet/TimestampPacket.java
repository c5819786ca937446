/*
 * Carries one long clock value back as a packet, written as 8 bytes after the 5-byte header, so 13
 * bytes in all.
 */
package com.elrorio.inet.transfer.engine.core.session.packet;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Returns the clock reading of a ping to its sender.
 */
public class TimestampPacket extends Packet {

    /**
     * Packet.read restores it from the long that follows the id.
     */
    public final long timestamp;

    public TimestampPacket(int id, long timestamp) {
        super(id);
        this.timestamp = timestamp;
    }

    @Override
    public void accept(PacketListener listener) {
        ((TimestampListener) listener).onTimestamp(this);
    }

    @Override
    protected int getType() {
        return TIMESTAMP;
    }

    @Override
    protected void writeFields(DataOutputStream out) throws IOException {
        out.writeLong(timestamp);
    }
}
