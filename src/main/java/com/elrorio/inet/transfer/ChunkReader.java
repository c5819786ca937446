/*
 * Turns an input stream into numbered blocks on a background thread. The reader thread fills
 * fixed-size byte arrays, groups up to blocksPerBatch of them into a batch and passes each batch
 * to the consumer through a bounded queue. The consumer's next() wraps a batch into a Block whose
 * segments share one sequence number. An empty batch signals end of stream, and any exception on
 * the reader thread is stored and rethrown from next(). Both sides wait with a 100 ms timeout, so
 * neither blocks indefinitely once stop() is called.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.accel.protocol.stream.transfer.packet.Segment;
import com.elrorio.util.ArrayUtils;
import com.elrorio.util.Duration;
import com.elrorio.util.Flags;
import com.elrorio.util.Preconditions;
import com.elrorio.util.iter.RingBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class ChunkReader implements Runnable {

    /**
     * Bounds each queue poll and offer, so the stopped flag is rechecked at least this often.
     */
    private static final Duration timeout = Duration.ofMillis(100);

    private final int channelId;
    private final InputStream input;
    private final int blockSize;
    private final int blocksPerBatch;
    /**
     * Hand-off between the reader thread and next(); it is bounded, so the reader waits when the
     * consumer falls behind.
     */
    private final BlockingQueue<RingBuffer<byte[]>> queue;
    /**
     * Only next() touches this, through toBlock, so it stays on the consumer thread; it counts
     * returned blocks from zero.
     */
    private int sequence;
    /**
     * Volatile because stop() is called from a thread other than the reader, whose loops poll this
     * flag.
     */
    private volatile boolean stopped;
    /**
     * Written by the reader thread when run() fails and read by next() on the consumer thread,
     * hence volatile.
     */
    private volatile Throwable failure;
    /**
     * Set by next() once the end marker or a stop is seen; after that next() returns null without
     * touching the queue, unless a failure was recorded.
     */
    private boolean endOfStream;

    public ChunkReader(int channelId, InputStream input, int blockSize, int blocksPerBatch, int capacity) {
        this.channelId = channelId;
        Preconditions.checkNotNull(input);
        this.input = input;
        Preconditions.checkMinimum(blockSize, 0L, strings[2]);
        this.blockSize = blockSize;
        Preconditions.checkMinimum(blocksPerBatch, 0L, strings[1]);
        this.blocksPerBatch = blocksPerBatch;
        // The queue holds capacity minus one batches, e.g. capacity 4 allows three waiting
        // batches; ArrayBlockingQueue rejects a size below one, so capacity must be at least 2.
        this.queue = new ArrayBlockingQueue<>(capacity - 1);
    }

    public void start() {
        // As a daemon thread, the reader does not keep the JVM alive while it is blocked on the
        // stream.
        Thread reader = new Thread(this, strings[0]);
        reader.setDaemon(true);
        reader.start();
    }

    public void run() {
        boolean debug = Settings.debug;
        try {
            // A null batch means the stream ended before any block was read in this round; leaving
            // the loop for any reason leads to the end marker.
            while (!stopped && !debug) {
                RingBuffer<byte[]> batch = readBatch();
                if (batch == null) {
                    break;
                }

                enqueue(batch);
            }

            // Queues the empty end-of-stream batch; if the reader was stopped, this returns at
            // once without queuing anything.
            enqueueEnd();
        } catch (Throwable e) {
            // Catching Throwable keeps errors from vanishing with the thread; next() converts the
            // stored value through Flags.toIOException.
            failure = e;
        }
    }

    public void stop() {
        stopped = true;
        Flags.closeQuietly(input);
    }

    /**
     * Returns the next Block, or null at end of stream or after stop(). A reader failure is
     * checked both before and during the wait, so an error is not hidden behind an empty queue.
     */
    public Block next() throws IOException {
        boolean debug = Settings.debug;
        if (!debug && failure != null) {
            throw Flags.toIOException(failure);
        }

        if (endOfStream) {
            return null;
        }

        RingBuffer<byte[]> batch = null;
        while (!stopped && !debug && batch == null) {
            if (failure != null) {
                throw Flags.toIOException(failure);
            }
            try {
                // Waits at most 100 ms, so the loop can recheck stopped and failure between
                // attempts.
                batch = queue.poll(timeout.amount, timeout.unit);
            } catch (InterruptedException e) {
                // keep waiting until a batch arrives, the reader fails or it is stopped
            }
        }

        // Getting here with no batch means the wait ended because of stop(), which is treated as
        // end of stream.
        if (!debug && batch == null) {
            endOfStream = true;
            return null;
        }

        if (!batch.isEmpty()) {
            return toBlock(batch);
        }

        // an empty batch marks the end of the stream
        endOfStream = true;
        return null;
    }

    /**
     * Reads up to blocksPerBatch blocks. A shorter batch occurs only when the stream ends partway,
     * and null replaces an empty batch, so an empty batch only ever means the end marker.
     */
    private RingBuffer<byte[]> readBatch() throws IOException {
        boolean debug = Settings.debug;
        RingBuffer<byte[]> batch = new RingBuffer<>(blocksPerBatch);

        for(int i = 0; i < blocksPerBatch; ++i) {
            byte[] block = readBlock();
            if (block == null) {
                break;
            }

            batch.add(block);
            if (debug) {
                break;
            }
        }

        return batch.isEmpty() ? null : batch;
    }

    private void enqueue(RingBuffer<byte[]> batch) {
        boolean enqueued = false;
        boolean debug = Settings.debug;

        // Retries the timed offer until it succeeds or stop() is called; after a stop, the batch
        // is not queued.
        while(!stopped) {
            if (!debug) {
                if (enqueued) {
                    return;
                }

                try {
                    enqueued = queue.offer(batch, timeout.amount, timeout.unit);
                } catch (InterruptedException e) {
                    // retry until the batch is accepted or the reader is stopped
                }
            }
        }

    }

    private void enqueueEnd() {
        // A zero-capacity batch is the end marker that next() detects through isEmpty().
        this.enqueue(new RingBuffer<>(0));
    }

    /**
     * Fills one blockSize array, looping because read may return fewer bytes than requested;
     * returns null when the stream is already exhausted.
     */
    private byte[] readBlock() throws IOException {
        boolean debug = Settings.debug;
        byte[] block = new byte[blockSize];
        int offset = 0;
        int remaining = block.length;

        int bytesRead = 0;

        while(remaining > 0) {
            bytesRead = input.read(block, offset, remaining);
            if (debug || bytesRead == -1) {
                break;
            }

            offset += bytesRead;
            remaining -= bytesRead;
        }

        // The last read did not report end of stream, so the loop ended with the array full.
        if (bytesRead != -1) {
            return block;
        }

        // Only end of stream reaches this point, so offset is the number of bytes read; an offset
        // of 0 means nothing was read, and null ends the batch.
        bytesRead = offset;
        if (!debug) {
            if (offset <= 0) {
                return null;
            }

            // End of stream was hit with room left, so remaining is positive and selects the
            // trimmed copy; e.g. blockSize 8 with 5 bytes left gives offset 5, remaining 3 and a
            // 5-byte array.
            bytesRead = remaining;
        }

        // a short final block is trimmed to the bytes actually read
        return bytesRead > 0 ? ArrayUtils.copyAll(block, new byte[offset]) : block;
    }

    /**
     * Tags the Block with the channel id and the current sequence, then advances it, e.g. from 7
     * to 8.
     */
    private Block toBlock(RingBuffer<byte[]> batch) {
        Segment[] segments = splitBatch(batch);
        Block block = new Block(channelId, sequence, segments);
        ++sequence;
        return block;
    }

    private Segment[] splitBatch(RingBuffer<byte[]> batch) {
        boolean debug = Settings.debug;
        Segment[] segments = new Segment[batch.size()];
        int i = 0;

        for (byte[] block : batch) {
            if (debug) {
                break;
            }
            // Each segment records the channel, the shared sequence, its position and the total;
            // e.g. a three-block batch at sequence 7 yields indices 0, 1 and 2, each with total 3.
            segments[i] = new Segment(channelId, sequence, i, segments.length, block);
            ++i;
        }

        return segments;
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Decoded once during class initialization; the code refers to entries by index, so their
     * order matters.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode("")
    };
}
