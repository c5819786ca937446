package com.elrorio.util.net.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;

/**
 * Reads TLS records from a stream and unwraps them through an engine.
 */
class SslInbound {
    private final SSLEngine engine;
    private final InputStream in;
    private final ByteBuffer packets;
    private boolean closed;

    SslInbound(SSLEngine engine, InputStream in) {
        this.engine = engine;
        this.in = in;
        // Sized to the largest TLS record, so a whole record always fits for unwrap.
        this.packets = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
    }

    boolean isClosed() {
        return closed || engine.isInboundDone();
    }

    /**
     * Unwraps one record into the buffer, reading from the stream as long as
     * no whole record is buffered.
     *
     * @return the buffer, or a larger one holding its data if it was too small
     */
    ByteBuffer read(ByteBuffer buffer) throws IOException {
        while (true) {
            // packets stays in write mode between calls: flipped for unwrap, compacted after, so
            // the bytes of a partial record move to the front.
            packets.flip();
            SSLEngineResult result = engine.unwrap(packets, buffer);
            packets.compact();
            switch (result.getStatus()) {
                case BUFFER_UNDERFLOW:
                    // Reads into the free tail of the backing array, after the bytes already held.
                    int count = in.read(packets.array(), packets.position(), packets.remaining());
                    if (count < 0) {
                        // End of stream marks the side closed; any data unwrapped before it is
                        // still returned.
                        closed = true;
                        return buffer;
                    }
                    packets.position(packets.position() + count);
                    break;
                case BUFFER_OVERFLOW:
                    // Room for what is already unwrapped plus one more record's data: e.g. 100
                    // bytes held and a 16384-byte application buffer size give 16484.
                    ByteBuffer larger = ByteBuffer.allocate(buffer.position() + engine.getSession().getApplicationBufferSize());
                    buffer.flip();
                    // Callers must use the returned buffer; the old one is left drained.
                    buffer = larger.put(buffer);
                    break;
                case CLOSED:
                    closed = true;
                    return buffer;
                default:
                    // OK: one record was unwrapped, even if it produced no data, as handshake
                    // records do.
                    return buffer;
            }
        }
    }
}
