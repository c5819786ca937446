package com.elrorio.util.net.ssl;

import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;

/**
 * Allocates buffers for the application data of an SSL engine.
 */
enum SslBuffers {
    DEFAULT;

    ByteBuffer allocate(SSLEngine engine) {
        // Sized to the session's largest application data unit, so one record's plaintext fits.
        return ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
    }
}
