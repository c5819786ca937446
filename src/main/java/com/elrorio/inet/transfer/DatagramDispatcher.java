/*
 * Binds a UDP socket to a free port on the given local address and starts a daemon reader thread
 * inside the constructor, so datagrams can arrive before any listener is registered; those are
 * dropped. The reader parses each datagram, records its source address and routes it by channel id
 * to the registered listener. send serializes a packet to its own target, and closing the socket
 * ends the reader loop.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.transfer.engine.core.session.packet.Packet;
import com.elrorio.inet.transfer.engine.core.session.packet.PacketListener;
import com.elrorio.util.Flags;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A {@link PacketDispatcher2} over a UDP socket, with a daemon thread that
 * reads the datagrams.
 */
public class DatagramDispatcher implements PacketDispatcher2, Runnable {

    /**
     * Requests 1 << 22 = 4194304 bytes of kernel receive buffer, so bursts of blocks can queue
     * while the reader is busy; the system may grant less.
     */
    private static final int RECEIVE_BUFFER = 1 << 22;

    private final DatagramSocket socket;
    private final Map<Integer, PacketListener> listeners = new ConcurrentHashMap<Integer, PacketListener>();

    public DatagramDispatcher(InetAddress address) throws IOException {
        socket = new DatagramSocket(0, address);
        socket.setReceiveBufferSize(RECEIVE_BUFFER);
        Thread reader = new Thread(this, "packet dispatcher " + socket.getLocalPort());
        reader.setDaemon(true);
        reader.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void register(int id, PacketListener listener) {
        listeners.put(id, listener);
    }

    public void unregister(int id) {
        listeners.remove(id);
    }

    public void send(Packet packet) throws IOException {
        byte[] bytes = packet.toBytes();
        socket.send(new DatagramPacket(bytes, bytes.length, packet.target));
    }

    public void close() {
        Flags.closeQuietly(socket);
    }

    public void run() {
        // One buffer is reused for every datagram; 65536 bytes holds any UDP payload, and only
        // getLength bytes are handed to Packet.read.
        byte[] buffer = new byte[65536];
        while (!socket.isClosed()) {
            DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(datagram);
                Packet packet = Packet.read(datagram.getData(), datagram.getLength());
                packet.source = (InetSocketAddress) datagram.getSocketAddress();
                PacketListener listener = listeners.get(packet.id);
                if (listener != null) {
                    // Listeners run on this reader thread, so a slow one delays every channel.
                    listener.onDispatch(packet);
                }
            } catch (Exception e) {
                // a packet that cannot be read is dropped; a closed socket ends the loop
            }
        }
    }
}
