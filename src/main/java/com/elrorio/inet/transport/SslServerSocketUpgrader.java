/*
 * Switches a server-side connection's socket to TLS and back. upgrade takes the plain socket from
 * the connection's transport, which must be an AttributeStore, layers a server-mode SSLSocket over
 * it, saves the plain socket as a connection attribute and installs the SSL socket. downgrade
 * closes the SSL socket and puts the saved plain socket back, so it depends on an earlier upgrade
 * of the same connection. A call on a socket already in the target state returns without change,
 * and every failure leaves as UpgradeException.
 */
package com.elrorio.inet.transport;

import com.elrorio.inet.transfer.protocol.Connector;
import com.elrorio.inet.transfer.protocol.message.Message;
import com.elrorio.util.Flags;
import com.elrorio.util.Preconditions;
import com.elrorio.util.net.Endpoint;
import com.elrorio.util.net.ServerConnection;
import com.elrorio.util.net.tcp.AttributeStore;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class SslServerSocketUpgrader implements Connector<ServerConnection<Message>> {

    private static final int[] KEY = {13, 124, 74, 93, 78};
    private static final String socketKey = decode("");
    private static final String errorMessage = decode("");

    private final SSLContext sslContext;
    /**
     * Null or empty keeps the socket factory's default cipher suites; the same holds for
     * protocols.
     */
    private final String[] cipherSuites;
    private final String[] protocols;
    /**
     * Client-auth settings applied to every socket this instance creates; the constructor is the
     * only place that sets them.
     */
    private boolean needClientAuth;
    private boolean wantClientAuth;

    public SslServerSocketUpgrader(SSLContext sslContext,
                                   String[] cipherSuites,
                                   String[] protocols,
                                   boolean needClientAuth,
                                   boolean wantClientAuth) {
        // Only the context is required; both array arguments may be null.
        Preconditions.checkNotNull(sslContext);
        this.sslContext = sslContext;
        this.cipherSuites = cipherSuites;
        this.protocols = protocols;
        this.needClientAuth = needClientAuth;
        this.wantClientAuth = wantClientAuth;
    }

    @Override
    public void upgrade(ServerConnection<Message> connection) throws UpgradeException {
        try {
            // A transport that is not an AttributeStore fails this cast with ClassCastException,
            // which the catch below turns into UpgradeException.
            AttributeStore attributeStore = (AttributeStore) connection.getTransport();
            Socket socket = attributeStore.getSocket();
            // Returning when the socket is already TLS stops a second call from layering TLS over
            // TLS and overwriting the saved plain socket with the SSL one.
            if (socket instanceof SSLSocket) {
                return;
            }

            SSLSocket sslSocket = createSslSocket(socket, connection.getEndpoint());

            // The plain socket is saved before the swap because downgrade needs it to restore the
            // connection.
            connection.setAttribute(socketKey, socket);
            attributeStore.setSocket(sslSocket);
        }
        catch (Exception ex) {
            throw new UpgradeException(ex);
        }
    }

    @Override
    public void downgrade(ServerConnection<Message> connection) throws UpgradeException {
        try {
            AttributeStore attributeStore = (AttributeStore) connection.getTransport();
            Socket socket = attributeStore.getSocket();
            if (!(socket instanceof SSLSocket)) {
                return;
            }

            // This is the plain socket saved by upgrade; null means the connection was never
            // upgraded through this class.
            Socket plainTextSocket = (Socket) connection.getAttribute(socketKey);
            if (plainTextSocket == null) {
                throw new UpgradeException(errorMessage);
            }

            // Closing the SSL layer does not close the plain socket under it, because that layer
            // was created with autoClose false, so the plain socket can be installed again.
            Flags.closeQuietly(socket);
            attributeStore.setSocket(plainTextSocket);
        } catch (Exception ex) {
            throw new UpgradeException(ex);
        }
    }

    private SSLSocket createSslSocket(final Socket socket, final Endpoint endpoint) throws IOException {
        // The endpoint's host and port are given for the TLS session; autoClose false keeps the
        // underlying plain socket open when the SSL socket is closed.
        SSLSocket sslSocket = (SSLSocket)sslContext.getSocketFactory().createSocket(socket, endpoint.getHost(), endpoint.getPort(), false);
        configureSocket(sslSocket);
        if (protocols != null && protocols.length > 0) {
            sslSocket.setEnabledProtocols(protocols);
        }
        return sslSocket;
    }

    private void configureSocket(SSLSocket sslSocket) {
        // With no cipher list, only the client-auth and server-mode settings are applied.
        // Otherwise a non-empty list replaces the enabled suites first, and the same three
        // settings follow.
        if (cipherSuites == null) {
            sslSocket.setNeedClientAuth(needClientAuth);
            sslSocket.setWantClientAuth(wantClientAuth);
            // Server mode means this side answers the client's handshake rather than starting one.
            sslSocket.setUseClientMode(false);
            return;
        }

        if (cipherSuites.length > 0) {
            sslSocket.setEnabledCipherSuites(cipherSuites);
        }

        sslSocket.setNeedClientAuth(needClientAuth);
        sslSocket.setWantClientAuth(wantClientAuth);
        sslSocket.setUseClientMode(false);
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Each char is XORed with KEY[i % 5], so the key repeats every five chars.
            chars[i] = (char) (chars[i] ^ KEY[i % KEY.length]);
        }
        return new String(chars).intern();
    }
}
