/*
 * Tests the transport layer: TLS upgrade and downgrade done in place on a MessageConnection's
 * socket, messages passing in both modes, protocol limits, host name checking, and a compressing
 * stream wrapper. tlsContext builds a self-signed server context and is also used by other test
 * classes. Each network test opens a loopback ServerSocket on port 0 with a backlog of 1. The
 * server side runs on a CompletableFuture thread, and the assertions are made on the client side,
 * where get() surfaces any server failure.
 */
package com.elrorio.inet.transport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.transfer.protocol.message.EntryMessage;
import com.elrorio.inet.transport.message.LoginMessage;
import com.elrorio.util.net.ConnectionConfig;
import com.elrorio.util.net.Endpoint;
import com.elrorio.util.net.ssl.SslContextFactory;
import com.elrorio.util.net.ssl.TrustAllManager;
import com.elrorio.util.net.tcp.AttributeStore;
import com.elrorio.util.net.tcp.SocketConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V1CertificateGenerator;
import org.junit.jupiter.api.Test;

public class TransportTest {

    /**
     * Builds a context around a fresh 2048-bit RSA key with a self-signed version 1 certificate
     * for CN=localhost, held in an in-memory PKCS12 key store under a fixed key password. Each
     * call creates a new key.
     */
    public static SSLContext tlsContext() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X509V1CertificateGenerator certificate = new X509V1CertificateGenerator();
        X500Principal name = new X500Principal("CN=localhost");
        certificate.setSerialNumber(BigInteger.ONE);
        certificate.setIssuerDN(name);
        certificate.setSubjectDN(name);
        // The validity runs from one minute back (60000 ms) to one hour ahead (3600000 ms), which
        // allows for small clock differences.
        certificate.setNotBefore(new Date(System.currentTimeMillis() - 60000));
        certificate.setNotAfter(new Date(System.currentTimeMillis() + 3600000));
        certificate.setPublicKey(keys.getPublic());
        certificate.setSignatureAlgorithm("SHA256WithRSA");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // load(null, null) initialises an empty key store; a KeyStore must be loaded before
        // setKeyEntry is allowed.
        keyStore.load(null, null);
        // The chain holds a single certificate, signed by the same private key it certifies.
        keyStore.setKeyEntry("server", keys.getPrivate(), "secret".toCharArray(), new Certificate[] {certificate.generate(keys.getPrivate())});
        // TLS 1.2: both ends close their session in step, so the plain socket under it stays usable
        return SslContextFactory.createSslContext("TLSv1.2", keyStore, "secret", SslContextFactory.settings, true);
    }

    @Test
    void logsInOverTlsThenListsAndGoesBackToPlainText() throws Exception {
        SSLContext context = tlsContext();
        // Sorted by FileEntryComparator, the test expects the directory z first, then a.txt, then
        // b.txt; the fields that are checked show the values survive the trip.
        List<FileEntry> listing = Arrays.asList(new FileEntry("b.txt", EntryType.FILE, true, false, 12, 1000),
                new FileEntry("z", EntryType.DIRECTORY, true, true, 0, 2000), new FileEntry("a.txt", EntryType.FILE, false, true, 3, 3000));
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The server upgrades, reads a login, writes the listing, downgrades, and then reads a
            // second login in plain text; it returns both usernames and the password.
            CompletableFuture<String[]> served = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = server.accept()) {
                    SocketConnection transport = new SocketConnection(socket);
                    MessageConnection connection = new MessageConnection(transport, transport.getRemoteEndpoint());
                    SslServerSocketUpgrader upgrader = new SslServerSocketUpgrader(context, null, null, false, false);
                    upgrader.upgrade(connection);
                    LoginMessage login = (LoginMessage) connection.read();
                    connection.write(new EntryMessage(listing));
                    // This must pair with the client's downgrade below; the second read only works
                    // if both ends have left TLS.
                    upgrader.downgrade(connection);
                    return new String[] {login.username, login.password, ((LoginMessage) connection.read()).username};
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            Endpoint endpoint = new Endpoint("localhost", server.getLocalPort());
            MessageConnection connection = new MessageConnection(new TcpSocketFactory(null, 65536).openSocket(new ConnectionConfig(endpoint, 5000)), endpoint);
            // The transport is cast to AttributeStore to reach whichever socket is current, and
            // the plain socket is kept so the downgrade can be checked.
            AttributeStore store = (AttributeStore) connection.getTransport();
            Socket plain = store.getSocket();
            SslSocketUpgrader upgrader = new SslSocketUpgrader(context, null, null);
            upgrader.upgrade(connection);
            Socket secured = store.getSocket();
            assertTrue(secured instanceof SSLSocket);
            // A second upgrade must keep the same SSLSocket instead of adding another TLS layer.
            upgrader.upgrade(connection);
            assertSame(secured, store.getSocket());

            new UserCredentials("anna", "pw").send(connection);
            // The entries are copied into a new list, so the sort does not act on the message's
            // own list.
            List<FileEntry> received = new ArrayList<>(((EntryMessage) connection.read()).entries);
            Collections.sort(received, new FileEntryComparator());
            assertEquals("z", received.get(0).name);
            assertTrue(received.get(0).isDirectory());
            assertEquals("a.txt", received.get(1).name);
            assertFalse(received.get(1).readable);
            assertEquals(12, received.get(2).size);
            assertEquals(1000, received.get(2).lastModified);

            // The downgrade must restore the original plain socket, and the following LoginMessage
            // then travels unencrypted to the server's second read.
            upgrader.downgrade(connection);
            assertSame(plain, store.getSocket());
            connection.write(new LoginMessage("plain", ""));
            // get() waits for the server thread and rethrows anything it failed with.
            assertArrayEquals(new String[] {"anna", "pw", "plain"}, served.get());
            connection.close();
            assertTrue(connection.isClosed());
        }
    }

    @Test
    void upgradesKeepToTheirProtocolsAndTheServerName() throws Exception {
        SSLContext server = tlsContext();
        // The client trusts every certificate, so in the handshakes below only the protocol limits
        // and the host name can decide the outcome.
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, new TrustManager[] {new TrustAllManager()}, null);
        String[] tls12 = {"TLSv1.2"};
        // The first handshake limits the client to TLSv1.2 and the second limits the server; both
        // must agree on TLSv1.2.
        assertEquals("TLSv1.2", handshake(new SslSocketUpgrader(client, null, tls12), new SslServerSocketUpgrader(server, null, null, false, false), "localhost"));
        assertEquals("TLSv1.2", handshake(new SslSocketUpgrader(client, null, null), new SslServerSocketUpgrader(server, null, tls12, false, false), "localhost"));
        // the certificate names localhost, not 127.0.0.1
        assertThrows(SSLHandshakeException.class, () -> handshake(new SslSocketUpgrader(client, null, null), new SslServerSocketUpgrader(server, null, null, false, false), "127.0.0.1"));
    }

    /**
     * The server thread accepts, upgrades and handshakes but swallows its errors, so a failure
     * shows up on the client side. The client connects using the given host name, upgrades, forces
     * the handshake and returns the negotiated protocol.
     */
    private static String handshake(SslSocketUpgrader client, SslServerSocketUpgrader server, String host) throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture.runAsync(() -> {
                try (Socket socket = listener.accept()) {
                    SocketConnection transport = new SocketConnection(socket);
                    server.upgrade(new MessageConnection(transport, transport.getRemoteEndpoint()));
                    ((SSLSocket) transport.getSocket()).startHandshake();
                } catch (Exception e) {
                    // the client's side of the test tells
                }
            });
            // Both host names reach the same loopback listener; only the name the client checks
            // the certificate against changes.
            Endpoint endpoint = new Endpoint(host, listener.getLocalPort());
            MessageConnection connection = new MessageConnection(new TcpSocketFactory(null, 65536).openSocket(new ConnectionConfig(endpoint, 5000)), endpoint);
            client.upgrade(connection);
            SSLSocket socket = (SSLSocket) ((AttributeStore) connection.getTransport()).getSocket();
            // Starting the handshake here makes any failure appear in this call instead of on the
            // first read or write.
            socket.startHandshake();
            return socket.getSession().getProtocol();
        }
    }

    @Test
    void downgradeWithoutPlainSocketFailsAndStreamsCompressBothWays() throws Exception {
        // The client socket is queued in the backlog and never accepted; the test only swaps
        // sockets locally.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            SocketConnection transport = new SocketConnection(socket);
            MessageConnection connection = new MessageConnection(transport, transport.getRemoteEndpoint());
            SSLContext context = tlsContext();
            SslSocketUpgrader upgrader = new SslSocketUpgrader(context, null, null);
            // Downgrading a connection that was never upgraded must leave its socket untouched.
            upgrader.downgrade(connection);
            assertSame(socket, transport.getSocket());
            // The SSLSocket is made directly by the context's factory, not by the upgrader, so the
            // upgrader has no plain socket to return to and the downgrade must throw
            // UpgradeException.
            transport.setSocket(context.getSocketFactory().createSocket(socket, "localhost", 1, false));
            assertThrows(UpgradeException.class, () -> upgrader.downgrade(connection));
        }

        // 50000 zero bytes with a run of 10000 sevens in the middle compress well, so the
        // compressed form must stay under 1000 bytes.
        byte[] data = new byte[50000];
        Arrays.fill(data, 20000, 30000, (byte) 7);
        // wrapInput compresses what is read through it, and wrapOutput restores what is written to
        // it.
        StreamWrapper wrapper = new StreamWrapperFactory();
        byte[] compressed = StreamReader.readAll(wrapper.wrapInput(new ByteArrayInputStream(data)));
        assertTrue(compressed.length < 1000);
        ByteArrayOutputStream restored = new ByteArrayOutputStream();
        // Closing the output stream flushes the rest of the restored bytes before they are
        // compared.
        try (OutputStream out = wrapper.wrapOutput(restored)) {
            out.write(compressed);
        }
        assertArrayEquals(data, restored.toByteArray());
    }
}
