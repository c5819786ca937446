/*
 * Opens plain TCP connections for a ConnectionRequest. It connects a new Socket to the request's
 * endpoint, sets the socket options, and returns the socket as a SocketConnection. The request
 * timeout serves as both the connect timeout and the read timeout. Buffer sizes are optional and
 * are set only when given. toString reports the two buffer sizes between label strings.
 */
package com.elrorio.inet.transport;

import com.elrorio.util.net.Connection;
import com.elrorio.util.net.ConnectionRequest;
import com.elrorio.util.net.tcp.SocketConnection;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

public class TcpSocketFactory implements ConnectionFactory {
    private static final int[] KEY = {43, 12, 85, 106, 9};
    private static final String[] labels = {decode(""), decode("")};

    /**
     * Null keeps the socket's default size; the same applies to sendBufferSize.
     */
    private final Integer receiveBufferSize;
    private final Integer sendBufferSize;

    public TcpSocketFactory(Integer receiveBufferSize, Integer sendBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
        this.sendBufferSize = sendBufferSize;
    }

    @Override
    public Connection openSocket(ConnectionRequest request) throws IOException {
        Socket socket = new Socket();
        // The long timeout is cast to int; for example, 5000 allows five seconds to connect and,
        // through configureSocket, five seconds for each later read, and 0 means no limit.
        socket.connect(request.getEndpoint().getSocketAddress(), (int) request.getTimeout());
        configureSocket(socket, request);
        return new SocketConnection(socket);
    }

    @Override
    public String toString() {
        return labels[1] +
                receiveBufferSize +
                labels[0] + sendBufferSize +
                '}';
    }

    private void configureSocket(Socket socket, ConnectionRequest request) throws SocketException {
        // The read timeout makes a blocked read give up with SocketTimeoutException once the
        // request timeout passes.
        socket.setReuseAddress(true);
        socket.setSoTimeout((int) request.getTimeout());
        if (receiveBufferSize != null) {
            socket.setReceiveBufferSize(receiveBufferSize);
        }
        if (sendBufferSize != null) {
            socket.setSendBufferSize(sendBufferSize);
        }
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ KEY[i % KEY.length]);
        }
        return new String(chars).intern();
    }
}
