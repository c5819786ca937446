package com.elrorio.io.stream;

import com.elrorio.util.Duration;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class BufferedPipe {

    private static final String CLOSED_MESSAGE = decode("");

    private static final Duration timeout = Duration.ofMillis(100L);

    private final BlockingQueue<Chunk> queue;

    private volatile boolean closed;

    private Chunk current;

    /**
     * Creates a buffered pipe holding at most the given number of written
     * chunks. Once the pipe is full, write operations are blocked until
     * chunks are consumed via {@code read()} or until the pipe is closed
     * (see {@code close()}). Read operations are blocked while the pipe is empty.
     *
     * @param capacity pipe capacity, always >0
     */
    public BufferedPipe(int capacity) {
        this.queue = new LinkedBlockingQueue<>(capacity);
    }

    public BufferedPipe() {
        this(Integer.MAX_VALUE);
    }

    public int read(byte[] destination, int offset, int length) throws IOException {
        fetchChunk();

        if (!hasData() && closed) throw new IOException(CLOSED_MESSAGE);

        return current.read(destination, offset, length);
    }

    public void write(byte[] bytes, int offset, int length) throws IOException {
        boolean success = false;
        while (!closed && !success) {
            try {
                success = queue.offer(new Chunk(bytes, offset, length), timeout.amount, timeout.unit);
            } catch (InterruptedException ignore) {
                // retry until the chunk is queued or the pipe is closed
            }
        }

        if (closed && !success) throw new IOException(CLOSED_MESSAGE);
    }

    public void close() {
        closed = true;
    }

    private void fetchChunk() {
        while (true) {
            if (!hasData()) {
                if (closed && queue.isEmpty()) break;

                try {
                    current = queue.poll(timeout.amount, timeout.unit);
                } catch (InterruptedException ignore) {
                    // retry until data arrives or the pipe is closed
                }
            } else {
                break;
            }
        }
    }

    private boolean hasData() {
        return current != null && !current.isEmpty();
    }

    // XOR-decodes a string constant
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 35;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
