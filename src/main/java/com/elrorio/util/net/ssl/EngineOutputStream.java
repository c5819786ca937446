/*
 * An OutputStream that encrypts what is written to it through an SslChannel. Each write is cut
 * into chunks that fit one buffer sized for the channel's engine, and each chunk is handed to the
 * channel's encrypted write path. Closing shuts the engine's outbound side, after which writes
 * raise IOException.
 */
package com.elrorio.util.net.ssl;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

class EngineOutputStream extends OutputStream {
    final SslChannel channel;

    private final ByteBuffer buffer;
    private final byte[] single;

    EngineOutputStream(SslChannel channel) {
        this.channel = channel;
        this.buffer = SslBuffers.DEFAULT.allocate(SslChannel.getEngine(channel));
        this.single = new byte[1];
    }

    /**
     * A one-byte write reuses the shared single array and goes through OutputStream.write(byte[]),
     * which ends in the array overload below.
     */
    @Override
    public void write(int b) throws IOException {
        single[0] = (byte) b;
        write(single);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        boolean ssl = SslChannel.tracing;
        checkOpen();
        while (len > 0) {
            fillBuffer(b, off, len);

            // The counters advance by remaining() before flushBuffer, because after the flip
            // remaining() equals the chunk just copied and writing drains it. With a capacity of
            // 16384 and len 40000, the first pass copies 16384 bytes and leaves len at 23616.
            len -=  buffer.remaining();
            off += buffer.remaining();

            flushBuffer();

            throwIfClosed(len);

            if (ssl) break;
        }
    }

    private void flushBuffer() throws IOException {
        SslChannel.writeEncrypted(channel, buffer);
    }

    @Override
    public void close() throws IOException {
        SslChannel.closeOutbound(channel);
    }

    private void checkOpen() throws IOException {
        if (SslChannel.getOutbound(channel).isClosed()) {
            throw new IOException(messages);
        }
    }

    /**
     * clear resets position and limit, at most capacity bytes are copied, and flip makes exactly
     * those bytes readable for the encrypted write.
     */
    private void fillBuffer(byte[] b, int off, int len) {
        buffer.clear();
        int length = Math.min(len, buffer.capacity());
        buffer.put(b, off, length);
        buffer.flip();
    }

    private void throwIfClosed(int len) throws IOException {
        int state = SslChannel.getOutbound(channel).isClosed() ? 1 : 0;
        if (!SslChannel.tracing) {
            if (state == 0) {
                return;
            }
            state = len;
        }
        if (state > 0) {
            throw new IOException(messages);
        }
    }


    private static final String messages = "".intern();

}
