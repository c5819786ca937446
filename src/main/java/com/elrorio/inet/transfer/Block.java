package com.elrorio.inet.transfer;

import com.elrorio.inet.accel.protocol.stream.transfer.packet.Segment;
import com.elrorio.inet.transfer.engine.core.session.packet.BlockStatusPacket;
import com.elrorio.inet.transfer.engine.core.session.packet.DataPacket;
import com.elrorio.inet.transfer.engine.core.session.packet.Packet;

/**
 * A numbered run of segments that the receiver acknowledges as a whole. Its
 * segments are sent one per call, and it is complete once all have been sent;
 * then a status request asks the receiver which it still lacks, and
 * {@link #update} sends those again.
 */
public class Block {

    /**
     * The shortest wait before a status request, in the units Clock uses.
     */
    private static final long MIN_RESEND_MICROS = 20000L;

    private final int channelId;
    private final int sequence;
    private final Segment[] segments;
    /**
     * Segments from next up to end, excluding end, are still to be sent; update resets this range.
     */
    private int next;
    private int end;
    private long sentAt;
    private boolean complete;

    public Block(int channelId, int sequence, Segment[] segments) {
        this.channelId = channelId;
        this.sequence = sequence;
        this.segments = segments;
        this.end = segments.length;
    }

    public int getSequence() {
        return sequence;
    }

    public long getSize() {
        long size = 0;
        for (Segment segment : segments) {
            size += segment.data.length;
        }
        return size;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized void update(long offset, long length) {
        // Narrowed to int. The end is capped at the segment count, so offset 3 and length 10 on 8
        // segments resend 3 to 7.
        next = (int) offset;
        end = (int) Math.min(segments.length, offset + length);
    }

    public synchronized Packet nextPacket(long lastRoundTrip, long roundTrip) {
        if (next < end) {
            sentAt = Clock.now();
            // Set once the last segment has been sent, and never cleared by a resend.
            complete |= next == segments.length - 1;
            return new DataPacket(segments[next++]);
        }
        // Waits for the larger of 20000 and four times the larger round trip; round trips of 3000
        // and 8000 wait 32000. Null means nothing is due yet.
        if (Clock.elapsedSince(sentAt) < Math.max(MIN_RESEND_MICROS, 4 * Math.max(lastRoundTrip, roundTrip))) {
            return null;
        }
        sentAt = Clock.now();
        // The status request always covers every segment of the block.
        return new BlockStatusPacket(channelId, sequence, 0, segments.length);
    }
}
