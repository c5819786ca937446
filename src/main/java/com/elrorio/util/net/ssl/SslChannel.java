/*
 * Wraps an SSLEngine in plain input and output streams. Inbound and outbound helpers move records
 * between the engine and the underlying streams, and a handshaker shared by both runs delegated
 * tasks and handshake traffic. The package's stream classes reach the private read, write and
 * close methods through the static accessors that take a channel.
 */
package com.elrorio.util.net.ssl;

import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;

public class SslChannel {
    private final SSLEngine engine;
    private final SslInbound inbound;
    private final SslOutbound outbound;
    private final SslHandshaker handshaker;
    private final InputStream inputStream;
    private final OutputStream outputStream;

    /**
     * The engine must be non-null. The handshaker is built after inbound and outbound because it
     * takes both, and the streams come last because EngineOutputStream asks the channel for its
     * engine while it is being constructed.
     */
    public SslChannel(SSLEngine engine, InputStream inputStream, OutputStream outputStream) {
        boolean ssl = tracing;
        Preconditions.checkNotNull(engine);

        this.engine = engine;
        this.inbound = new SslInbound(engine, inputStream);
        this.outbound = new SslOutbound(engine, outputStream);
        this.handshaker = new SslHandshaker(engine, inbound, outbound);

        this.inputStream = new EngineInputStream(this);
        this.outputStream = new EngineOutputStream(this);

        if (ssl) {
            Preconditions.counter++;
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * Loops until the buffer is drained or the outbound side closes. After each write, delegated
     * tasks run when outbound has just closed, and then the handshaker pumps any pending traffic.
     */
    private void writeEncrypted(ByteBuffer buffer) throws IOException {
        boolean ssl = tracing;
        while (!outbound.isClosed() && buffer.hasRemaining()) {
            outbound.write(buffer);
            runTasksIfNeeded(outbound.isClosed());
            pump();
            if (ssl) break;
        }
    }

    /**
     * Reads only while the buffer is still empty (position 0). inbound.read may return a different
     * buffer, so the caller must use the returned one, which is flipped so that its data can be
     * read from position 0.
     */
    private ByteBuffer readDecrypted(ByteBuffer buffer) throws IOException {
        boolean ssl = tracing;
        while (!inbound.isClosed()) {
            if (ssl) return buffer;
            if (buffer.position() != 0) break;

            buffer = inbound.read(buffer);
            runTasksIfNeeded(inbound.isClosed());
            pump();

            if (ssl) break;
        }
        buffer.flip();
        return buffer;
    }

    private void runTasksIfNeeded(boolean closed) throws IOException {
        if (closed) {
            handshaker.runTasks();
        }
    }

    private void pump() throws IOException {
        handshaker.pump();
    }

    private void closeInboundEngine() throws SSLException {
        engine.closeInbound();
    }

    private void closeOutboundEngine() {
        engine.closeOutbound();
    }

    static SSLEngine getEngine(SslChannel channel) {
        return channel.engine;
    }

    static SslInbound getInbound(SslChannel channel) {
        return channel.inbound;
    }

    static void closeInbound(SslChannel channel) throws SSLException {
        channel.closeInboundEngine();
    }

    static ByteBuffer readDecrypted(SslChannel channel, ByteBuffer buffer) throws IOException {
        return channel.readDecrypted(buffer);
    }

    static void writeEncrypted(SslChannel channel, ByteBuffer buffer) throws IOException {
        channel.writeEncrypted(buffer);
    }

    static void closeOutbound(SslChannel channel) {
        channel.closeOutboundEngine();
    }

    static SslOutbound getOutbound(SslChannel channel) {
        return channel.outbound;
    }

    public static boolean tracing;
}
