/*
 * Holds one segment of a block as a packet, writing block, index, count and a length-prefixed byte
 * array after the header that Packet.toBytes writes.
 */
package com.elrorio.inet.transfer.engine.core.session.packet;

import com.elrorio.inet.accel.protocol.stream.transfer.packet.Segment;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Carries one segment of a block.
 */
public class DataPacket extends Packet {

    public final int block;
    public final int index;
    public final int count;
    public final byte[] data;

    public DataPacket(int id, int block, int index, int count, byte[] data) {
        super(id);
        this.block = block;
        this.index = index;
        this.count = count;
        this.data = data;
    }

    /**
     * Uses the segment's channel id as the packet id, and keeps a reference to the segment's data
     * array instead of copying it.
     */
    public DataPacket(Segment segment) {
        this(segment.channelId, segment.block, segment.index, segment.count, segment.data);
    }

    @Override
    public void accept(PacketListener listener) {
        ((DataListener) listener).onData(this);
    }

    @Override
    protected int getType() {
        return DATA;
    }

    @Override
    protected void writeFields(DataOutputStream out) throws IOException {
        out.writeInt(block);
        out.writeInt(index);
        out.writeInt(count);
        // The length prefix lets Packet.read size its buffer before readFully.
        out.writeInt(data.length);
        out.write(data);
    }
}
