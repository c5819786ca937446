/*
 * Connects a socket to a loopback server, wraps it in SocketConnection, and checks a byte round
 * trip. It also checks the exception types for a read timeout and for use after close, and the
 * socket accessors seen through AttributeStore. The 200 ms timeout from ConnectionConfig serves as
 * both the connect timeout and the read timeout.
 */
package com.elrorio.util.net.tcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.util.net.ChannelException;
import com.elrorio.util.net.ConnectionConfig;
import com.elrorio.util.net.Endpoint;
import com.elrorio.util.net.ReadTimeoutException;
import com.elrorio.util.net.WriteException;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class SocketConnectionTest {

    @Test
    void exchangesBytesAndReportsTimeoutsAndClosedSockets() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ConnectionConfig config = new ConnectionConfig(new Endpoint(InetAddress.getLoopbackAddress(), server.getLocalPort()), 200);
            Socket socket = new Socket();
            socket.connect(config.getEndpoint().getSocketAddress(), (int) config.getTimeout());
            // Without this read timeout, the later read with no data pending would block forever
            // instead of throwing.
            socket.setSoTimeout((int) config.getTimeout());
            SocketConnection connection = new SocketConnection(socket);
            assertEquals(server.getLocalPort(), connection.getRemoteEndpoint().getPort());

            // The backlog holds the client's completed connection, so accept returns it even
            // though connect ran first.
            try (Socket peer = server.accept()) {
                connection.write((byte) 1);
                connection.write(new byte[] {2, 3}, 0, 2);
                // Flushes before the peer's readNBytes, which blocks until all three bytes arrive.
                connection.flush();
                byte[] received = new byte[3];
                assertEquals(3, peer.getInputStream().readNBytes(received, 0, 3));
                // The peer echoes the same three bytes back.
                peer.getOutputStream().write(received);

                assertEquals(1, connection.read());
                byte[] back = new byte[2];
                // The single-byte read already took 1, so the two remaining bytes are 2 and 3.
                assertEquals(2, connection.read(back, 0, 2));
                assertEquals(3, back[1]);
                // Nothing more is sent, so this read runs past the 200 ms socket timeout and must
                // come out as ReadTimeoutException.
                assertThrows(ReadTimeoutException.class, connection::read);

                // A second loopback connection, used only to check that setSocket replaces the
                // socket that getSocket returns.
                Socket other = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
                AttributeStore store = connection;
                store.setSocket(other);
                assertSame(other, store.getSocket());
                socket.close();
                connection.close();
                assertTrue(connection.isClosed());
                // After close, a write fails as WriteException. A read must throw exactly
                // ChannelException, not a subclass such as ReadTimeoutException, which the
                // getClass comparison enforces.
                assertThrows(WriteException.class, () -> connection.write((byte) 1));
                ChannelException failed = assertThrows(ChannelException.class, connection::read);
                assertEquals(ChannelException.class, failed.getClass());
            }
        }
    }
}
