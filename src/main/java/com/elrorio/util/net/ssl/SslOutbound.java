package com.elrorio.util.net.ssl;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;

/**
 * Wraps data through an engine and writes the TLS records to a stream.
 */
class SslOutbound {
    private final SSLEngine engine;
    private final OutputStream out;
    private final ByteBuffer packets;
    private boolean closed;

    SslOutbound(SSLEngine engine, OutputStream out) {
        this.engine = engine;
        this.out = out;
        this.packets = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
    }

    boolean isClosed() {
        return closed || engine.isOutboundDone();
    }

    /**
     * Wraps one record from the buffer, or a handshake message if the engine
     * needs one first, and writes it out.
     */
    void write(ByteBuffer buffer) throws IOException {
        // Cleared each call, since the previous record was written out in full.
        packets.clear();
        // A single wrap: the source may be left partly consumed, and the caller sees how much
        // through its position.
        SSLEngineResult result = engine.wrap(buffer, packets);
        if (result.getStatus() == SSLEngineResult.Status.CLOSED) {
            closed = true;
        }
        // Written even on CLOSED, so the close_notify the engine produced still goes out.
        out.write(packets.array(), 0, packets.position());
        // Flushed after each record so the peer gets handshake messages without waiting for more
        // data.
        out.flush();
    }
}
