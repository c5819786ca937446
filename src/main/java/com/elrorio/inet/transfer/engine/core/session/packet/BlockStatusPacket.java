package com.elrorio.inet.transfer.engine.core.session.packet;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks for, or tells, the segments of a block from offset on, length of them, that the receiver still lacks.
 */
public class BlockStatusPacket extends Packet {

    public final int block;
    /**
     * Offset and length count segments, not bytes: the receiver fills offset with a segment index.
     */
    public final long offset;
    public final long length;

    public BlockStatusPacket(int id, int block, long offset, long length) {
        super(id);
        this.block = block;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public void accept(PacketListener listener) {
        ((BlockStatusListener) listener).onBlockStatus(this);
    }

    @Override
    protected int getType() {
        return BLOCK_STATUS;
    }

    @Override
    protected void writeFields(DataOutputStream out) throws IOException {
        // 4 + 8 + 8 = 20 bytes, big-endian.
        out.writeInt(block);
        out.writeLong(offset);
        out.writeLong(length);
    }
}
