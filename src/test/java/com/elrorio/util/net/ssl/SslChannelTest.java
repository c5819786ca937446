/*
 * Runs TLS between two SslChannel instances over a loopback TCP connection, using a self-signed
 * certificate built once in a static initializer. The server side runs on a pool thread through
 * CompletableFuture, reading one line and echoing it back. The client sends a 40000-byte line,
 * more than one TLS record can carry, so the data must be split and reassembled across records. A
 * second test checks that bad key store input fails with SslContextException.
 */
package com.elrorio.util.net.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.concurrent.CompletableFuture;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V1CertificateGenerator;
import org.junit.jupiter.api.Test;

class SslChannelTest {

    /**
     * Key pair and one-certificate chain, shared by every test in the class.
     */
    private static final KeyPair KEYS;
    private static final Certificate[] CHAIN;

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KEYS = generator.generateKeyPair();
            // Bouncy Castle's version-1 generator builds a self-signed certificate: issuer and
            // subject are the same name, and the private key of the same pair signs it.
            X509V1CertificateGenerator certificate = new X509V1CertificateGenerator();
            X500Principal name = new X500Principal("CN=localhost");
            certificate.setSerialNumber(BigInteger.ONE);
            certificate.setIssuerDN(name);
            certificate.setSubjectDN(name);
            // Validity starts a minute in the past and lasts an hour, so small clock differences
            // do not make the certificate not yet valid.
            certificate.setNotBefore(new Date(System.currentTimeMillis() - 60000));
            certificate.setNotAfter(new Date(System.currentTimeMillis() + 3600000));
            certificate.setPublicKey(KEYS.getPublic());
            certificate.setSignatureAlgorithm("SHA256WithRSA");
            CHAIN = new Certificate[] {certificate.generate(KEYS.getPrivate())};
        } catch (Exception e) {
            // Any failure here becomes an initializer error, which stops the class from loading
            // and so fails every test.
            throw new ExceptionInInitializerError(e);
        }
    }

    @Test
    void runsTlsOverSocketStreamsOnLoopback() throws Exception {
        // load(null, null) sets up an empty in-memory PKCS12 store without reading a file.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        // The same password is passed to the factory below so that it can unlock the private key.
        keyStore.setKeyEntry("server", KEYS.getPrivate(), "secret".toCharArray(), CHAIN);
        SSLContext context = SslContextFactory.createSslContext("TLS", keyStore, "secret", SslContextFactory.settings, true);

        // Port 0 lets the system pick a free port. The socket is bound to loopback only, with a
        // backlog of 1.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<String> served = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = server.accept()) {
                    SSLEngine engine = context.createSSLEngine();
                    // This engine plays the TLS server, which presents the certificate.
                    engine.setUseClientMode(false);
                    SslChannel channel = new SslChannel(engine, socket.getInputStream(), socket.getOutputStream());
                    String line = readLine(channel.getInputStream());
                    channel.getOutputStream().write(("echo " + line + "\n").getBytes("US-ASCII"));
                    return line;
                } catch (Exception e) {
                    // supplyAsync takes a Supplier, which cannot throw checked exceptions, so they
                    // are wrapped. Any failure resurfaces from served.get().
                    throw new RuntimeException(e);
                }
            });
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
                SSLEngine engine = context.createSSLEngine();
                new CipherSuites().apply(engine);
                SslChannel channel = new SslChannel(engine, socket.getInputStream(), socket.getOutputStream());
                byte[] big = new byte[40000];
                // Only the last byte is a newline, so the line the server reads is the 39999 zero
                // bytes before it.
                big[big.length - 1] = '\n';
                channel.getOutputStream().write(big);
                // The echo is "echo " followed by those 39999 zero bytes, decoded as NUL
                // characters.
                assertEquals("echo " + new String(big, 0, big.length - 1, "US-ASCII"), readLine(channel.getInputStream()));
                // served.get() waits for the server thread to finish and rethrows its failure, if
                // any.
                assertEquals(big.length - 1, served.get().length());
            }
        }
    }

    @Test
    void stopsOnBlankHiddenKeyStoreTypeAndProtocol() throws Exception {
        // the key store type and FileTransferClient's protocol name are blank hidden strings
        assertThrows(SslContextException.class, () -> SslContextFactory.createSslContext("TLS", KEYS.getPrivate(), CHAIN, null, SslSettings.defaults(), true));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        // An empty protocol name and password over an empty store must also fail as
        // SslContextException.
        assertThrows(SslContextException.class, () -> SslContextFactory.createSslContext("", keyStore, "", SslSettings.defaults(), true));
    }

    /**
     * Reads one byte at a time up to a newline or the end of the stream. Each byte maps straight
     * to a char, and the newline is dropped.
     */
    private static String readLine(InputStream in) throws Exception {
        StringBuilder line = new StringBuilder();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
            line.append((char) b);
        }
        return line.toString();
    }
}
