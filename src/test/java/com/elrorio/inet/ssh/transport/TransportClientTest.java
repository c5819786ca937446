/*
 * Exercises the SSH transport client's start-up, its algorithm registry and a live connection. The
 * first test feeds connect a canned server stream: a banner line, the version line, then a KEXINIT
 * packet framed without compression, cipher or MAC. It inspects what the client wrote and checks
 * that negotiation fails when the server offers no key exchange the client lists. The second test
 * registers extra algorithms, removes the preferred entries and checks that KEXINIT advertises the
 * rest. The third test runs only when something listens on the loopback port from SSHD_PORT,
 * default 2222.
 */
package com.elrorio.inet.ssh.transport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.elrorio.inet.ssh.transport.compression.NullCompression;
import com.elrorio.inet.ssh.transport.compression.zlib.ZlibCompression;
import com.elrorio.inet.ssh.transport.kex.DHKeyExchange;
import com.elrorio.inet.ssh.transport.keyformat.RSAKeyFormat;
import com.elrorio.inet.ssh.transport.mac.NullMac;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshNameList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.NoSuchElementException;

import javax.crypto.NullCipher;

import org.junit.jupiter.api.Test;

class TransportClientTest {

    @Test
    void exchangesVersionsAndKexInitThenStopsOnBlankNames() throws Exception {
        ByteArrayOutputStream serverOut = new ByteArrayOutputStream();
        // The server's KEXINIT is framed with no compression, cipher or MAC, as before any keys
        // exist.
        new MessageWriter(serverOut, new NullCompression(), new NullCipher(), new NullMac()).writeMessage(new SshMsgKexInit());
        ByteArrayOutputStream clientOut = new ByteArrayOutputStream();
        TransportClient client = new TransportClient(new TransportConfiguration());
        // the reflective message read stops on the blank Message.readFromMethodName
        TransportException stop = assertThrows(TransportException.class, () -> client.connect(new SequenceInputStream(
                new ByteArrayInputStream("hello\r\nSSH-2.0-peer\r\n".getBytes(StandardCharsets.US_ASCII)),
                new ByteArrayInputStream(serverOut.toByteArray())), clientOut));
        // The failure must come from the reflective lookup, so its cause is a
        // NoSuchMethodException.
        assertInstanceOf(NoSuchMethodException.class, stop.getCause());
        // The "hello" line before the version line is passed over, and the version is recorded
        // before the failure.
        assertEquals("SSH-2.0-peer", client.getServerVersion());

        // the blank version strings give "SSH--"; the KEXINIT follows, its names blank
        MessageReader reader = new MessageReader(new ByteArrayInputStream(clientOut.toByteArray()),
                new NullCompression(), new NullCipher(), new NullMac(), true);
        assertEquals("SSH--", reader.readLine());
        byte[] payload = reader.readMessage();
        // Decoded with MessageStreamTest's helper to read the advertised name lists.
        SshMsgKexInit clientInit = (SshMsgKexInit) MessageStreamTest.decode(payload);
        assertEquals(0, clientInit.getKexAlgorithms().getNames().length);

        SshMsgKexInit serverInit = new SshMsgKexInit();
        serverInit.setKexAlgorithms(new SshNameList(new String[] {"peer-kex"}));
        // The server offers only "peer-kex", which the default client list lacks; the cause is
        // expected to be a NoSuchElementException.
        TransportException negotiation = assertThrows(TransportException.class,
                () -> new AlgorithmSuite(new TransportConfiguration().getAlgorithmFactory().createInitMessage(), serverInit));
        assertInstanceOf(NoSuchElementException.class, negotiation.getCause());
    }

    @Test
    void removingThePreferredAlgorithmAdvertisesTheOthers() {
        AlgorithmFactory factory = new AlgorithmFactory();
        factory.addKeyExchange("kex", DHKeyExchange.class);
        factory.addKeyFormat("key", RSAKeyFormat.class);
        factory.addMac("mac", "HmacSHA1", 20);
        factory.addCompression("zip", ZlibCompression.class);
        factory.addLanguage("en");
        factory.addLanguage("de");
        // the blank names registered first are the preferred ones
        factory.removeKeyExchange("");
        factory.removeKeyFormat("");
        factory.removeMac("");
        factory.removeCompression("");
        // Languages are removed by name, so only "de" is left.
        factory.removeLanguage("en");
        SshMsgKexInit init = factory.createInitMessage();
        assertArrayEquals(new String[] {"kex"}, init.getKexAlgorithms().getNames());
        assertArrayEquals(new String[] {"key"}, init.getServerHostKeyAlgorithms().getNames());
        assertArrayEquals(new String[] {"mac"}, init.getClientServerMacAlgorithms().getNames());
        assertArrayEquals(new String[] {"zip"}, init.getClientServerCompressionAlgorithms().getNames());
        assertArrayEquals(new String[] {"de"}, init.getClientServerLnguages().getNames());
    }

    @Test
    void readsLoopbackSshdVersionThenIsRefused() {
        // The port can be moved with the SSHD_PORT environment variable.
        int port = Integer.parseInt(System.getenv().getOrDefault("SSHD_PORT", "2222"));
        // assumeTrue skips the test, rather than failing it, when nothing listens.
        assumeTrue(reachable(port), "no sshd on 127.0.0.1:" + port + " (src/test/resources/sshd/start.sh)");
        TransportClient client = new TransportClient(new TransportConfiguration());
        // The connection is expected to end in an IOException, but only after the version
        // exchange.
        assertThrows(IOException.class, () -> client.connect("127.0.0.1", port));
        assertTrue(client.getServerVersion().startsWith("SSH-2.0-"), client.getServerVersion());
    }

    private static boolean reachable(int port) {
        try (Socket socket = new Socket()) {
            // A 500 ms connect timeout; any IOException counts as unreachable.
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
