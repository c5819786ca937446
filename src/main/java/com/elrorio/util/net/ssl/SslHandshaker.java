/*
 * Steps an SSLEngine through its handshake over an SslInbound and SslOutbound pair. pump loops on
 * the engine's handshake status: it runs delegated tasks on the calling thread, wraps an empty
 * buffer so the engine emits its own handshake records, and unwraps incoming records into a
 * scratch buffer. It returns once the status needs none of these, or when the side it needs is
 * closed.
 */
package com.elrorio.util.net.ssl;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;

/**
 * Drives an engine's handshake: runs its tasks, sends and receives its messages.
 */
class SslHandshaker {
    private static final ByteBuffer EMPTY = ByteBuffer.allocate(0);

    private final SSLEngine engine;
    private final SslInbound inbound;
    private final SslOutbound outbound;
    private ByteBuffer buffer;

    SslHandshaker(SSLEngine engine, SslInbound inbound, SslOutbound outbound) {
        this.engine = engine;
        this.inbound = inbound;
        this.outbound = outbound;
        this.buffer = SslBuffers.DEFAULT.allocate(engine);
    }

    void runTasks() {
        Runnable task;
        while ((task = engine.getDelegatedTask()) != null) {
            task.run();
        }
    }

    /**
     * Goes on with the handshake until it is done or a side is closed.
     */
    void pump() throws IOException {
        while (true) {
            switch (engine.getHandshakeStatus()) {
                case NEED_TASK:
                    runTasks();
                    break;
                case NEED_WRAP:
                    if (outbound.isClosed()) return;
                    // The empty source gives wrap no application bytes, so only the handshake
                    // message the engine asks for is written.
                    outbound.write(EMPTY);
                    break;
                case NEED_UNWRAP:
                    if (inbound.isClosed()) return;
                    buffer.clear();
                    // Kept as returned, since SslInbound.read swaps in a larger buffer on
                    // overflow.
                    buffer = inbound.read(buffer);
                    break;
                default:
                    return;
            }
        }
    }
}
