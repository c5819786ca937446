/*
 * Runs the receiving end of one UDP channel. addListener registers with the dispatcher and loops
 * on the caller's thread, while packets arrive on the dispatcher thread through onDispatch and the
 * typed callbacks. The two threads share volatile flags and the ReorderBuffer; finished blocks are
 * drained into the ready queue and written to the stream in order. Until the first packet comes
 * in, each loop turn sends a FinishPacket. Any packet from the expected host resets the idle
 * timer, and a quiet period longer than the timeout ends the transfer.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.transfer.engine.core.session.packet.AckPacket;
import com.elrorio.inet.transfer.engine.core.session.packet.BlockStatusListener;
import com.elrorio.inet.transfer.engine.core.session.packet.BlockStatusPacket;
import com.elrorio.inet.transfer.engine.core.session.packet.CancelPacket;
import com.elrorio.inet.transfer.engine.core.session.packet.CompleteListener;
import com.elrorio.inet.transfer.engine.core.session.packet.CompletePacket;
import com.elrorio.inet.transfer.engine.core.session.packet.DataListener;
import com.elrorio.inet.transfer.engine.core.session.packet.DataPacket;
import com.elrorio.inet.transfer.engine.core.session.packet.ErrorListener;
import com.elrorio.inet.transfer.engine.core.session.packet.ErrorPacket;
import com.elrorio.inet.transfer.engine.core.session.packet.FinishPacket;
import com.elrorio.inet.transfer.engine.core.session.packet.Packet;
import com.elrorio.inet.transfer.engine.core.session.packet.PacketListener;
import com.elrorio.inet.transfer.engine.core.session.packet.PingListener;
import com.elrorio.inet.transfer.engine.core.session.packet.PingPacket;
import com.elrorio.inet.transfer.engine.core.session.packet.TimestampPacket;
import com.elrorio.util.TimeSpan;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The receiving side of a {@link TransferTask}: it signals that it is ready,
 * acknowledges whole blocks, tells which segments of a block are missing,
 * answers pings, and writes the blocks in order through a {@link ReorderBuffer}.
 * {@link #addListener} runs the transfer until the sender reports it complete.
 */
public class ReceiveTask implements Channel2, PacketListener, DataListener, BlockStatusListener, PingListener, CompleteListener, ErrorListener {

    /**
     * Sleep of 2 ms between loop turns that wrote nothing; it also paces the FinishPacket that is
     * sent until the transfer has started.
     */
    private static final long POLL_MICROS = 2000L;

    private final int id;
    private volatile InetSocketAddress remoteAddress;
    private final PacketDispatcher2 registry;
    private final OutputStream out;
    private final ReorderBuffer buffer;
    private final BlockingQueue<PendingSegment> ready = new LinkedBlockingQueue<PendingSegment>();
    private final TimeSpan timeout;
    private volatile boolean started;
    private volatile boolean completed;
    private volatile boolean cancelled;
    private volatile IOException failure;
    private volatile long lastPacketAt;
    /**
     * Touched only by the thread running addListener; counts the bytes written to out, which are
     * reported as the offset and as progress.
     */
    private long written;

    public ReceiveTask(int id, OutputStream out, InetSocketAddress remoteAddress, PacketDispatcher2 registry, int window, TimeSpan timeout) {
        this.id = id;
        this.out = out;
        this.remoteAddress = remoteAddress;
        this.registry = registry;
        this.buffer = new ReorderBuffer(window);
        this.timeout = timeout;
    }

    public int getId() {
        return id;
    }

    public void addListener(ProgressListener listener) throws IOException {
        registry.register(id, this);
        try {
            lastPacketAt = Clock.now();
            // Ends only when the sender has reported completion and every drained block has been
            // written; checking both the buffer and the queue keeps blocks that arrived before
            // CompletePacket from being left unwritten.
            while (!(completed && buffer.isEmpty() && ready.isEmpty())) {
                if (cancelled) {
                    throw new InterruptedIOException("Transfer cancelled");
                }
                if (failure != null) {
                    throw failure;
                }
                if (Clock.elapsedSince(lastPacketAt) > timeout.getValue()) {
                    throw new InterruptedIOException("Transfer timed out");
                }
                if (!started) {
                    send(new FinishPacket(id));
                }
                if (!writeReady(listener)) {
                    Clock.sleepMicros(POLL_MICROS);
                }
            }
            out.flush();
            // Sent three times because datagrams can be lost and nothing here waits for a reply.
            for (int i = 0; i < 3; i++) {
                send(new CancelPacket(id));
            }
        } catch (IOException e) {
            // Tells the sender, best effort, that the receive failed, also on cancel or timeout,
            // before the exception reaches the caller.
            send(new ErrorPacket(id));
            throw e;
        } finally {
            registry.unregister(id);
        }
    }

    public void close() {
        cancelled = true;
    }

    public long getOffset() {
        return written;
    }

    public void onDispatch(Packet packet) {
        // Compares only the host, not the port, and then adopts the packet's full source address
        // so that replies go to whatever port the sender uses.
        if (!remoteAddress.getAddress().equals(packet.source.getAddress())) {
            return;
        }
        remoteAddress = packet.source;
        started = true;
        lastPacketAt = Clock.now();
        try {
            packet.accept(this);
        } catch (Exception e) {
            // a packet this side does not take is ignored
        }
    }

    public void onData(DataPacket packet) {
        // A block behind the buffer has already been taken in, so the sender is still sending it;
        // it is acknowledged again and the data is dropped.
        if (buffer.isBehind(packet.block)) {
            send(new AckPacket(id, packet.block));
            return;
        }
        // Blocks beyond the window are dropped without a reply and take no buffer space.
        if (!buffer.isWithinWindow(packet.block)) {
            return;
        }
        PendingSegment segment = buffer.getPending(packet.block);
        if (segment == null) {
            segment = new PendingSegment(packet.block, packet.count);
            buffer.add(segment);
        }
        segment.add(packet.index, packet.data);
        if (segment.isReady()) {
            send(new AckPacket(id, packet.block));
        } else if (packet.index == packet.count - 1) {
            sendStatus(segment);
        }
    }

    public void onBlockStatus(BlockStatusPacket packet) {
        if (buffer.isBehind(packet.block)) {
            send(new AckPacket(id, packet.block));
            return;
        }
        PendingSegment segment = buffer.getPending(packet.block);
        if (segment == null) {
            // With nothing held for the block, the whole requested range is echoed back as
            // missing.
            send(new BlockStatusPacket(id, packet.block, packet.offset, packet.length));
        } else if (segment.isReady()) {
            send(new AckPacket(id, packet.block));
        } else {
            sendStatus(segment);
        }
    }

    public void onPing(PingPacket packet) {
        send(new TimestampPacket(id, packet.timestamp));
    }

    public void onComplete(CompletePacket packet) {
        completed = true;
    }

    public void onError(ErrorPacket packet) {
        failure = new IOException("Transfer failed at the sending side");
    }

    public void onCancel(CancelPacket packet) {
        failure = new InterruptedIOException("Transfer cancelled by the sending side");
    }

    /**
     * Returns false only when nothing was ready, so the caller sleeps; progress is reported once
     * per batch with the running total.
     */
    private boolean writeReady(ProgressListener listener) throws IOException {
        buffer.drainTo(ready);
        PendingSegment segment = ready.poll();
        if (segment == null) {
            return false;
        }
        for (; segment != null; segment = ready.poll()) {
            written += segment.writeTo(out);
        }
        listener.onProgress(this, written);
        return true;
    }

    private void sendStatus(PendingSegment segment) {
        int missing = segment.firstMissing();
        send(new BlockStatusPacket(id, segment.getSequence(), missing, segment.getCount() - missing));
    }

    private void send(Packet packet) {
        try {
            packet.target = remoteAddress;
            registry.send(packet);
        } catch (IOException e) {
            // lost like any datagram; the other side asks again
        }
    }
}
