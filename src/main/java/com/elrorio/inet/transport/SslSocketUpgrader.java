/*
 * Client-side partner of the server upgrader. upgrade layers an SSLSocket over the connection's
 * plain socket, saves the plain socket as a connection attribute and installs the SSL socket in
 * the AttributeStore transport. downgrade closes the SSL socket and restores the saved one.
 * Sockets made here check the server's host name during the handshake. A call on a connection
 * already in the target state returns unchanged, and any failure is rethrown as UpgradeException.
 */
package com.elrorio.inet.transport;

import com.elrorio.inet.transfer.protocol.Connector;
import com.elrorio.inet.transfer.protocol.message.Message;
import com.elrorio.util.Flags;
import com.elrorio.util.Preconditions;
import com.elrorio.util.net.ClientConnection;
import com.elrorio.util.net.Endpoint;
import com.elrorio.util.net.tcp.AttributeStore;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

public class SslSocketUpgrader implements Connector<ClientConnection<Message>> {

    private static final int[] KEY = {32, 102, 97, 96, 110};
    private static final String socketKey = decode("");
    private static final String errorMessage = decode("");

    private final SSLContext sslContext;
    /**
     * Null or empty keeps the factory's default suites; protocols follow the same rule.
     */
    private final String[] cipherSuites;
    private final String[] protocols;

    public SslSocketUpgrader(SSLContext sslContext, String[] cipherSuites, String[] protocols) {
        Preconditions.checkNotNull(sslContext);
        this.sslContext = sslContext;
        this.cipherSuites = cipherSuites;
        this.protocols = protocols;
    }

    @Override
    public void upgrade(ClientConnection<Message> connection) throws UpgradeException {
        try {
            // A transport that is not an AttributeStore fails this cast, and the catch below turns
            // that into UpgradeException.
            AttributeStore attributeStore = (AttributeStore) connection.getTransport();

            Socket socket = attributeStore.getSocket();
            // Skipping when the socket is already TLS keeps the saved plain socket from being
            // replaced by an SSL one.
            if (socket instanceof SSLSocket) {
                return;
            }

            SSLSocket sslSocket = createSslSocket(socket, connection.getEndpoint());

            // Saved before the swap; downgrade reads it back under the same key.
            connection.setAttribute(socketKey, socket);
            attributeStore.setSocket(sslSocket);
        }
        catch (Exception ex) {
            throw new UpgradeException(ex);
        }
    }

    @Override
    public void downgrade(ClientConnection<Message> connection) throws UpgradeException {
        try {
            AttributeStore attributeStore = (AttributeStore) connection.getTransport();

            Socket socket = attributeStore.getSocket();
            if (!(socket instanceof SSLSocket)) {
                return;
            }

            // Null here means this class never upgraded the connection, so there is nothing to
            // restore.
            Socket plainTextSocket = (Socket) connection.getAttribute(socketKey);
            if (plainTextSocket == null) {
                throw new UpgradeException(errorMessage);
            }

            // The plain socket stays open after this close because the SSL socket was layered with
            // autoClose false.
            Flags.closeQuietly(socket);
            attributeStore.setSocket(plainTextSocket);
        } catch (Exception ex) {
            throw new UpgradeException(ex);
        }
    }

    private SSLSocket createSslSocket(final Socket socket, final Endpoint endpoint) throws IOException {
        // The endpoint's host is passed to the TLS layer, and the hostname check below is made
        // against it; autoClose false lets downgrade reuse the plain socket.
        SSLSocket sslSocket = (SSLSocket)sslContext.getSocketFactory().createSocket(socket, endpoint.getHost(), endpoint.getPort(), false);
        applyCipherSuites(sslSocket);
        if (protocols != null && protocols.length > 0) {
            sslSocket.setEnabledProtocols(protocols);
        }
        // The parameters are read, changed and written back as a whole; the HTTPS endpoint
        // identification makes the handshake reject a server certificate that does not match the
        // host.
        SSLParameters parameters = sslSocket.getSSLParameters();
        parameters.setEndpointIdentificationAlgorithm("HTTPS");
        sslSocket.setSSLParameters(parameters);
        return sslSocket;
    }

    private void applyCipherSuites(SSLSocket sslSocket) {
        // Only cipher suites are set here; a null or empty list keeps the defaults.
        if (cipherSuites == null) {
            return;
        }

        if (cipherSuites.length > 0) {
            sslSocket.setEnabledCipherSuites(cipherSuites);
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
