/*
 * Adapts a connected Socket to the Connection interface. Reads and writes go straight to the
 * socket's streams, and I/O failures are rethrown as ChannelException types. A HashMap holds
 * caller attributes for each connection. Endpoints and creation time are captured once in the
 * constructor, so replacing the socket through setSocket swaps the streams but not those values.
 */
package com.elrorio.util.net.tcp;

import com.elrorio.util.Flags;
import com.elrorio.util.Preconditions;
import com.elrorio.util.net.ChannelException;
import com.elrorio.util.net.Connection;
import com.elrorio.util.net.Endpoint;
import com.elrorio.util.net.ReadTimeoutException;
import com.elrorio.util.net.WriteException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SocketConnection implements Connection, AttributeStore {

    private Socket socket;
    private OutputStream output;
    private InputStream input;
    private final Endpoint localEndpoint;
    private final Endpoint remoteEndpoint;
    private final long createdAt;
    private final Map<Object, Object> attributes;

    /**
     * The socket must already be connected: an unconnected socket has a null remote address, and
     * building the remote Endpoint from it fails. The local endpoint keeps the textual IP, while
     * the remote one uses getHostName, which may perform a reverse lookup.
     */
    public SocketConnection(Socket socket) throws IOException {
        int count = instanceCount;
        setSocket(socket);
        this.localEndpoint = new Endpoint(socket.getLocalAddress(), socket.getLocalPort());
        this.remoteEndpoint = new Endpoint((InetSocketAddress) socket.getRemoteSocketAddress());
        this.createdAt = System.currentTimeMillis();
        this.attributes = new HashMap<Object, Object>();
        if (Preconditions.counter != 0) {
            count++;
            instanceCount = count;
        }
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public Endpoint getLocalEndpoint() {
        return localEndpoint;
    }

    public Endpoint getRemoteEndpoint() {
        return remoteEndpoint;
    }

    /**
     * The cast to the caller's T is unchecked, so a wrong type shows up as ClassCastException
     * where the result is assigned. A missing key yields null.
     */
    public <T> T getAttribute(Object key) {
        return (T) attributes.get(key);
    }

    public <T> void setAttribute(Object key, T value) {
        attributes.put(key, value);
    }

    public <T> T removeAttribute(Object key) {
        return (T) attributes.remove(key);
    }

    /**
     * Iterates the live key set: removing through the iterator removes the attribute, and changing
     * attributes during iteration makes the HashMap iterator fail fast.
     */
    public Iterator attributeNames() {
        return attributes.keySet().iterator();
    }

    public boolean isClosed() {
        return socket.isClosed();
    }

    public void close() {
        Flags.closeQuietly(socket);
    }

    /**
     * Returns -1 at end of stream, as InputStream does. InterruptedIOException, which includes the
     * SocketTimeoutException thrown when SO_TIMEOUT expires, becomes ReadTimeoutException; it must
     * be caught before the general Exception clause, which turns everything else into
     * ChannelException.
     */
    public int read() throws ChannelException {
        try {
            return input.read();
        } catch (InterruptedIOException e) {
            throw new ReadTimeoutException(e);
        } catch (Exception e) {
            throw new ChannelException(e);
        }
    }

    public int read(byte[] b, int off, int len) throws ChannelException {
        try {
            return input.read(b, off, len);
        } catch (InterruptedIOException e) {
            throw new ReadTimeoutException(e);
        } catch (Exception e) {
            throw new ChannelException(e);
        }
    }

    /**
     * Every write failure, including a timeout, becomes WriteException.
     */
    public void write(byte b) throws ChannelException {
        try {
            output.write(b);
        } catch (Exception e) {
            throw new WriteException(e);
        }
    }

    public void write(byte[] b, int off, int len) throws ChannelException {
        try {
            output.write(b, off, len);
        } catch (Exception e) {
            throw new WriteException(e);
        }
    }

    public void flush() throws ChannelException {
        try {
            output.flush();
        } catch (Exception e) {
            throw new WriteException(e);
        }
    }

    public Socket getSocket() {
        return this.socket;
    }

    /**
     * Reopens both streams from the new socket; the previous socket is not closed here.
     */
    public void setSocket(Socket socket) throws IOException {
        Preconditions.checkNotNull(socket);
        this.socket = socket;
        openStreams();
    }

    @Override
    public String toString() {
        int count = instanceCount;
        String text = new StringBuilder().append(messages[1]).append(socket).
                append(messages[6]).append(output).
                append(messages[2]).append(input).
                append(messages[3]).append(localEndpoint).
                append(messages[0]).append(remoteEndpoint).
                append(messages[4]).append(createdAt).
                append(messages[5]).append(attributes).
                append('}').toString();
        if (count != 0) {
            Preconditions.counter++;
        }
        return text;
    }

    private void openStreams() throws IOException {
        output = socket.getOutputStream();
        input = socket.getInputStream();
    }


    public static int instanceCount;


    private static final String[] messages = {
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern()
    };

}
