/*
 * Carries the sequence number of a block the receiver holds in full. accept casts the listener to
 * AckListener, so a listener without it throws ClassCastException.
 */
package com.elrorio.inet.transfer.engine.core.session.packet;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Confirms that the receiver holds a whole block.
 */
public class AckPacket extends Packet {

    public final int block;

    public AckPacket(int id, int block) {
        super(id);
        this.block = block;
    }

    @Override
    public void accept(PacketListener listener) {
        ((AckListener) listener).onAck(this);
    }

    @Override
    protected int getType() {
        return ACK;
    }

    @Override
    protected void writeFields(DataOutputStream out) throws IOException {
        // The block number is the only body field, written as a four-byte big-endian int.
        out.writeInt(block);
    }
}
