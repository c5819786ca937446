package com.elrorio.inet.accel.protocol.stream.transfer.packet;

/**
 * One piece of a block: its place in the block and its bytes.
 */
public class Segment {

    public final int channelId;
    public final int block;
    public final int index;
    public final int count;
    public final byte[] data;

    /**
     * Keeps the given array itself, not a copy, so later changes to it show through data.
     */
    public Segment(int channelId, int block, int index, int count, byte[] data) {
        this.channelId = channelId;
        this.block = block;
        this.index = index;
        this.count = count;
        this.data = data;
    }
}
