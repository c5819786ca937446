/*
 * Adapts a socket connection to the message-level client and server connection interfaces. write
 * frames each message with a four-byte big-endian length and sends and flushes it in one call.
 * read takes the length, then exactly that many bytes, then decodes them with Message.read.
 * Endpoint lookups, closing and the closed check go straight to the socket, and a key-value map
 * holds per-connection attributes.
 */
package com.elrorio.inet.transport;

import com.elrorio.inet.transfer.protocol.message.Message;
import com.elrorio.util.net.ClientConnection;
import com.elrorio.util.net.Connection;
import com.elrorio.util.net.Endpoint;
import com.elrorio.util.net.ServerConnection;
import com.elrorio.util.net.tcp.SocketConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Carries protocol messages over a socket transport, each as its length
 * followed by its bytes. It reads no further than the message it returns, so
 * the socket under it can be upgraded between two messages.
 */
public class MessageConnection implements ClientConnection<Message>, ServerConnection<Message>, MessageChannel {

    private final SocketConnection transport;
    private final Endpoint endpoint;
    private final Map<Object, Object> attributes = new HashMap<Object, Object>();

    public MessageConnection(Connection transport, Endpoint endpoint) {
        // The cast throws ClassCastException unless the transport is a SocketConnection.
        this.transport = (SocketConnection) transport;
        this.endpoint = endpoint;
    }

    public Connection getTransport() {
        return transport;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    /**
     * Unchecked cast: a wrong T shows up as a ClassCastException where the caller uses the value.
     */
    public <T> T getAttribute(Object key) {
        return (T) attributes.get(key);
    }

    public <T> void setAttribute(Object key, T value) {
        attributes.put(key, value);
    }

    public Endpoint getLocalEndpoint() {
        return transport.getLocalEndpoint();
    }

    public Endpoint getRemoteEndpoint() {
        return transport.getRemoteEndpoint();
    }

    public boolean isClosed() {
        return transport.isClosed();
    }

    public void close() {
        transport.close();
    }

    /**
     * Synchronized so that messages written from several threads do not interleave on the socket.
     */
    public synchronized void write(Message message) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        // Reserves four bytes for the length, which is filled in below once the body size is
        // known.
        out.writeInt(0);
        message.write(out);
        byte[] bytes = buffer.toByteArray();
        int length = bytes.length - 4;
        for (int i = 0; i < 4; i++) {
            // Writes the length big-endian: for 300 bytes, the shifts 24, 16, 8 and 0 give 0, 0, 1
            // and 44.
            bytes[i] = (byte) (length >>> (24 - 8 * i));
        }
        transport.write(bytes, 0, bytes.length);
        transport.flush();
    }

    public Message read() throws IOException {
        byte[] header = readFully(new byte[4]);
        int length = new DataInputStream(new ByteArrayInputStream(header)).readInt();
        return Message.read(new DataInputStream(new ByteArrayInputStream(readFully(new byte[length]))));
    }

    private byte[] readFully(byte[] bytes) throws IOException {
        // Loops because a socket read may return fewer bytes than asked for; a negative result
        // means the stream ended early.
        for (int offset = 0; offset < bytes.length; ) {
            int read = transport.read(bytes, offset, bytes.length - offset);
            if (read < 0) {
                throw new EOFException();
            }
            offset += read;
        }
        return bytes;
    }
}
