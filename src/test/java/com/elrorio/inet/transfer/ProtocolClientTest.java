/*
 * Exercises ProtocolClient end to end against a TransferServer rooted in a temporary directory,
 * then drives the datagram engine's TransferTask and ReceiveTask directly. Each client comes from
 * the client helper, so only the security mode, connector and password differ between tests, and
 * the results are checked both through the client and through the files on disk. The first test
 * logs in over TLS and covers uploads, downloads, streams, listing, metadata, renaming and
 * deletion. The second covers resuming, cancelling, a failing source, a refused password and
 * transfer rules. The third sends through a dispatcher that drops and reorders data packets.
 */
package com.elrorio.inet.transfer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.transfer.engine.core.session.packet.DataPacket;
import com.elrorio.inet.transfer.engine.core.session.packet.Packet;
import com.elrorio.inet.transfer.protocol.Connector;
import com.elrorio.inet.transfer.protocol.message.Message;
import com.elrorio.inet.transport.SslSocketUpgrader;
import com.elrorio.inet.transport.StreamReader;
import com.elrorio.inet.transport.TcpSocketFactory;
import com.elrorio.inet.transport.TransportTest;
import com.elrorio.inet.transport.UserCredentials;
import com.elrorio.util.Bandwidth;
import com.elrorio.util.Duration;
import com.elrorio.util.TimeSpan;
import com.elrorio.util.Timeout;
import com.elrorio.util.net.ClientConnection;
import com.elrorio.util.net.ConnectionConfig;
import com.elrorio.util.net.Endpoint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class ProtocolClientTest {

    /**
     * Both dispatchers bind to the loopback address, so every datagram in the engine test stays on
     * this host.
     */
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    /**
     * Its upgrade and downgrade do nothing, so the connection stays plain text; it is paired with
     * SECURITY_NONE and a server built without a TLS context.
     */
    private static final Connector<ClientConnection<Message>> PLAIN = new Connector<ClientConnection<Message>>() {
        public void upgrade(ClientConnection<Message> connection) { }
        public void downgrade(ClientConnection<Message> connection) { }
    };

    /**
     * Points the client at localhost on the server's port with 10000 ms timeouts; the other
     * arguments are the same for every client the tests build.
     */
    private static ProtocolClient client(TransferServer server, int mode, Connector<ClientConnection<Message>> connector, String password) {
        return ProtocolClientFactory.create(new TcpSocketFactory(null, null), mode, new UserCredentials("anna", password), connector, "", 4,
                Logger.getLogger("test"), Timeout.ofMillis(10000), Timeout.ofMillis(10000), true, new ConnectionConfig(new Endpoint("localhost", server.getPort()), 5000));
    }

    /**
     * Seeding Random with the size gives the same bytes for the same size on every run, so a
     * failing comparison can be reproduced.
     */
    private static byte[] random(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    @Test
    void movesFilesThroughTheEngineToTheStandInAfterATlsLogin() throws Exception {
        File root = Files.createTempDirectory("transfer").toFile();
        // The server and the client each get their own context from TransportTest.tlsContext(),
        // and each call there generates a new key pair.
        TransferServer server = new TransferServer(root, "anna", "pw", TransportTest.tlsContext());
        ProtocolClient client = client(server, ProtocolClient.SECURITY_LOGIN, new SslSocketUpgrader(TransportTest.tlsContext(), null, null), "pw");
        client.connect();
        byte[] data = random(300000);
        // A one-element array lets the lambda below store a value; it ends up holding the last
        // offset the listener reported.
        long[] progress = {0};
        client.makeDirectory("/d");
        client.upload(new ByteArrayInputStream(data), "/d/f.bin", 0, false, (channel, offset) -> progress[0] = offset);
        assertArrayEquals(data, Files.readAllBytes(new File(root, "d/f.bin").toPath()));
        // Only the last reported offset is checked, and it must fall in the range 1 to 300000.
        assertTrue(progress[0] > 0 && progress[0] <= data.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        client.download("/d/f.bin", 0, out, false, new NullProgressListener());
        assertArrayEquals(data, out.toByteArray());

        // The text is 20000 lines of 15 bytes, which is 300000 ASCII bytes with \n endings; it
        // must come back byte for byte through both the true-flag upload and the download.
        byte[] text = "a line of text\n".repeat(20000).getBytes("US-ASCII");
        client.upload(new ByteArrayInputStream(text), "/d/t.txt", 0, true, new NullProgressListener());
        assertArrayEquals(text, client.readFile("/d/t.txt"));
        out.reset();
        client.download("/d/t.txt", 0, out, true, new NullProgressListener());
        assertArrayEquals(text, out.toByteArray());
        // The path has no leading slash, yet the read below uses /d/s.bin, so both forms must name
        // the same file; try-with-resources closes the stream before that read.
        try (OutputStream stream = client.openOutputStream("d/s.bin", 0, false)) {
            stream.write(data, 0, 5000);
        }
        assertArrayEquals(Arrays.copyOf(data, 5000), StreamReader.readAll(client.openInputStream("/d/s.bin", 0, false)));

        // The directory holds f.bin, t.txt and s.bin at this point.
        assertEquals(3, client.list("/d").size());
        client.setModificationTime("/d/f.bin", 1500000000000L);
        assertEquals(1500000000000L, client.getFileInfo("/d/f.bin").lastModified);
        // Because f.bin already exists in /d, the expected free name is f.bin.1.
        assertEquals("f.bin.1", client.getUniqueName("/d", "f.bin"));
        client.rename("/d/f.bin", "/d/g.bin");
        assertTrue(new File(root, "d/g.bin").exists());
        // After the rename the old path must no longer resolve.
        assertThrows(IOException.class, () -> client.getFileInfo("/d/f.bin"));
        // The directory still holds three files, so deleting it with true must remove the contents
        // as well.
        client.delete("/d", true);
        assertFalse(new File(root, "d").exists());
        client.disconnect();
        server.close();
    }

    @Test
    void resumesCancelsAndRefusesAWrongPassword() throws Exception {
        File root = Files.createTempDirectory("transfer").toFile();
        // A null TLS context gives a plain server, matching SECURITY_NONE and PLAIN below.
        TransferServer server = new TransferServer(root, "anna", "pw", null);
        ProtocolClient client = client(server, ProtocolClient.SECURITY_NONE, PLAIN, "pw");
        client.connect();
        byte[] data = random(200000);
        // The first 50000 bytes are written straight to disk. The upload at offset 50000 still
        // reads a stream holding all 200000 bytes, yet the file must come out equal to data, so
        // those first bytes must not be appended a second time.
        Files.write(new File(root, "r.bin").toPath(), Arrays.copyOf(data, 50000));
        client.upload(new ByteArrayInputStream(data), "/r.bin", 50000, false, new NullProgressListener());
        assertArrayEquals(data, Files.readAllBytes(new File(root, "r.bin").toPath()));
        ByteArrayOutputStream tail = new ByteArrayOutputStream();
        // Downloading from offset 150000 must give exactly the last 50000 bytes.
        client.download("/r.bin", 150000, tail, false, new NullProgressListener());
        assertArrayEquals(Arrays.copyOfRange(data, 150000, 200000), tail.toByteArray());

        // ByteArrayInputStream.available() returns the bytes still unread, so cancel() is called
        // on every read once more than 100000 of the 200000 bytes have been taken.
        InputStream cancelling = new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (available() < 100000) {
                    client.cancel();
                }
                return super.read(b, off, len);
            }
        };
        assertThrows(IOException.class, () -> client.upload(cancelling, "/c.bin", 0, false, new NullProgressListener()));
        // The cancelled upload must leave a partial file shorter than the source.
        assertTrue(new File(root, "c.bin").length() < data.length);
        // Every read waits through Clock.sleepMicros(300000L) and then throws, so the upload fails
        // on its first read of the source.
        InputStream failing = new InputStream() {
            @Override
            public int read() throws IOException {
                Clock.sleepMicros(300000L);
                throw new IOException("unreadable");
            }
        };
        // The preemptive 20-second limit turns a hang in the failing upload into a test failure
        // instead of a blocked build.
        assertTimeoutPreemptively(java.time.Duration.ofSeconds(20), () -> assertThrows(IOException.class, () -> client.upload(failing, "/e.bin", 0, false, new NullProgressListener())));
        // After the cancelled and failed uploads, the same connection must still answer, and the
        // resumed file must keep its full size.
        assertEquals(data.length, client.getFileInfo("/r.bin").size);
        client.disconnect();

        // A fresh client with the wrong password must fail inside connect().
        assertThrows(IOException.class, () -> client(server, ProtocolClient.SECURITY_NONE, PLAIN, "wrong").connect());
        server.close();

        // Traced: ".txt" matches "A.TXT" regardless of case, and 1000 is accepted but 1001 is not,
        // so the size limit is inclusive.
        assertTrue(new SizeTransferRule(1000L, ".txt").applies("A.TXT", 1000));
        assertFalse(new SizeTransferRule(1000L, ".txt").applies("a.txt", 1001));
        assertFalse(new DefaultTransferRule().applies("a.txt", 1));
    }

    @Test
    void recoversLostAndReorderedSegmentsAndTimesOutWithoutReceiver() throws Exception {
        // receiving is the receiver's socket and lossy is the sender's; each task is given the
        // other socket's port as its peer.
        DatagramDispatcher receiving = new DatagramDispatcher(LOOPBACK);
        // Only DataPackets are counted. Every fifth one is dropped, and one whose count leaves a
        // remainder of 1 is held back and sent after the next data packet is sent. For example, 1
        // is held, then 2 goes out followed by 1, then 3 and 4 go out, 5 is dropped and 6 is held.
        // Other packets pass straight through and do not release a held packet. count and held are
        // guarded by the method's lock.
        var lossy = new DatagramDispatcher(LOOPBACK) {
            private int count;
            private Packet held;

            @Override
            public synchronized void send(Packet packet) throws IOException {
                boolean data = packet instanceof DataPacket;
                if (data && ++count % 5 == 0) {
                    return;
                }
                if (data && count % 5 == 1 && held == null) {
                    held = packet;
                    return;
                }
                super.send(packet);
                if (data && held != null) {
                    super.send(held);
                    held = null;
                }
            }
        };
        byte[] data = random(100000);
        RateTracker tracker = new RateTracker(new Bandwidth(10000000L), Duration.ofSeconds(1));
        tracker.setConnections(1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Task id 7 matches the TransferTask below, and out collects the bytes that are received.
        ReceiveTask receiver = new ReceiveTask(7, out, new InetSocketAddress(LOOPBACK, lossy.getPort()), receiving, 8, TimeSpan.of(10000000L));
        // The receiver's addListener runs on a pool thread so it can proceed alongside the
        // sender's call on this thread; received.get() then waits for it to finish.
        CompletableFuture<Void> received = CompletableFuture.runAsync(() -> {
            try {
                receiver.addListener(new NullProgressListener());
            } catch (IOException e) {
                // The lambda cannot throw a checked exception, so it wraps it; received.get() then
                // rethrows it inside an ExecutionException.
                throw new RuntimeException(e);
            }
        });
        new TransferTask(7, new ByteArrayInputStream(data), new InetSocketAddress(LOOPBACK, receiving.getPort()), lossy, 1000, 8, 2, 4,
                TimeSpan.of(10000000L), tracker, false).addListener(new NullProgressListener());
        received.get();
        assertArrayEquals(data, out.toByteArray());
        // The tracker must have measured a positive round trip during the lossy transfer.
        assertTrue(tracker.getRoundTrip() > 0);

        // No ReceiveTask exists for id 8, and the time span is much shorter than the one above, so
        // the sender waits for an answer that never comes and must give up with
        // InterruptedIOException.
        TransferTask unanswered = new TransferTask(8, new ByteArrayInputStream(data), new InetSocketAddress(LOOPBACK, receiving.getPort()), lossy, 1000, 8, 2, 4,
                TimeSpan.of(200000L), tracker, false);
        // count rises only for DataPackets, so comparing it before and after shows whether any
        // data packet was sent.
        int sent = lossy.count;
        assertThrows(InterruptedIOException.class, () -> unanswered.addListener(new NullProgressListener()));
        // no data goes out before the receiver answers
        assertEquals(sent, lossy.count);
        lossy.close();
        receiving.close();
    }
}
