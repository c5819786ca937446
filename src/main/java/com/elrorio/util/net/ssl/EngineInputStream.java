/*
 * Exposes the decrypted application data of an SslChannel as an InputStream, keeping one buffer of
 * unread plaintext between calls. When that buffer runs dry, a read asks the channel to decrypt
 * more into it, and keeps whatever buffer comes back, which may be a replacement. Closing the
 * stream closes the channel's inbound side.
 */
package com.elrorio.util.net.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * The InputStream side of SslChannel: the decrypted data.
 */
class EngineInputStream extends InputStream {
    final SslChannel channel;

    private ByteBuffer buffer;
    private final byte[] single;

    EngineInputStream(SslChannel channel) {
        this.channel = channel;
        this.buffer = SslBuffers.DEFAULT.allocate(SslChannel.getEngine(channel));
        // Flipped so the new buffer starts empty for reading, so the first read goes straight to
        // decryption.
        this.buffer.flip();
        this.single = new byte[1];
    }

    @Override
    public int read() throws IOException {
        return read(single, 0, 1) < 0 ? -1 : single[0] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) return 0;
        if (!buffer.hasRemaining()) {
            if (SslChannel.getInbound(channel).isClosed()) return -1;
            buffer.clear();
            buffer = SslChannel.readDecrypted(channel, buffer);
            if (!buffer.hasRemaining()) return -1;
        }
        int count = Math.min(len, buffer.remaining());
        buffer.get(b, off, count);
        return count;
    }

    @Override
    public int available() {
        return buffer.remaining();
    }

    @Override
    public void close() throws IOException {
        SslChannel.closeInbound(channel);
    }
}
