/*
 * Drives one file session: connect opens the control connection, runs the security handshake and
 * login, and creates the UDP dispatcher and rate tracker. Each later request writes one
 * RequestMessage and reads one reply. A transfer takes a new channel number, sends it with the
 * local UDP port, gets the server's data port from the reply, runs a task until done, then reads a
 * second, closing reply. Synchronized methods keep one exchange at a time on the control
 * connection, while cancel is unsynchronized so another thread can stop a running transfer.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.transfer.engine.core.session.packet.CancelPacket;
import com.elrorio.inet.transfer.protocol.Connector;
import com.elrorio.inet.transfer.protocol.message.EntryMessage;
import com.elrorio.inet.transfer.protocol.message.Message;
import com.elrorio.inet.transfer.protocol.message.ReplyMessage;
import com.elrorio.inet.transfer.protocol.message.RequestMessage;
import com.elrorio.inet.transport.ConnectionFactory;
import com.elrorio.inet.transport.FileEntry;
import com.elrorio.inet.transport.MessageConnection;
import com.elrorio.inet.transport.StreamWrapper;
import com.elrorio.inet.transport.StreamWrapperFactory;
import com.elrorio.inet.transport.UserCredentials;
import com.elrorio.util.Bandwidth;
import com.elrorio.util.Duration;
import com.elrorio.util.Flags;
import com.elrorio.util.TimeSpan;
import com.elrorio.util.net.ClientConnection;
import com.elrorio.util.net.ConnectionRequest;
import com.elrorio.util.net.tcp.AttributeStore;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The client of the file transfer protocol: requests and replies go as
 * messages over a TCP connection, file content goes in blocks over UDP
 * through a {@link TransferTask} (upload) or a {@link ReceiveTask} (download).
 * <p>
 * Security modes: {@link #SECURITY_NONE} keeps the connection plain,
 * {@link #SECURITY_LOGIN} secures it for the login only, any other value for
 * the whole session.
 */
public class ProtocolClient {

    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_LOGIN = 1;

    /**
     * Upload tuning: 1400-byte segments, 16 per block, so one block carries at most 22400 bytes,
     * with up to 8 blocks in flight.
     */
    private static final int SEGMENT_SIZE = 1400;
    private static final int SEGMENTS_PER_BLOCK = 16;
    private static final int BATCHES = 4;
    private static final int BLOCKS_IN_FLIGHT = 8;
    /**
     * Capacity of the pipes in openInputStream and openOutputStream: 65536 bytes are buffered
     * before the writing side blocks.
     */
    private static final int PIPE_SIZE = 1 << 16;
    private static final Bandwidth LINK_RATE = new Bandwidth(10000000L);

    private final ConnectionFactory factory;
    private final int securityMode;
    private final UserCredentials credentials;
    private final Connector<ClientConnection<Message>> connector;
    private final String initialDirectory;
    private final int maxConnections;
    private final Logger logger;
    private final Duration readTimeout;
    private final Duration writeTimeout;
    private final boolean resumable;
    private final ConnectionRequest request;
    private final StreamWrapper compression = new StreamWrapperFactory();
    private MessageConnection connection;
    private InetAddress serverAddress;
    private DatagramDispatcher dispatcher;
    private RateTracker rateTracker;
    /**
     * Incremented before each transfer under the object lock, so each transfer of this client gets
     * a new channel id, starting at 1.
     */
    private int lastChannel;
    /**
     * Set only while run executes; volatile so cancel, on another thread, sees the current task
     * and its peer.
     */
    private volatile Channel2 transfer;
    private volatile InetSocketAddress transferPeer;

    public ProtocolClient(ConnectionFactory factory, int securityMode, UserCredentials credentials, Connector<ClientConnection<Message>> connector, String initialDirectory, int maxConnections, Logger logger, Duration readTimeout, Duration writeTimeout, boolean resumable, ConnectionRequest request) {
        this.factory = factory;
        this.securityMode = securityMode;
        this.credentials = credentials;
        this.connector = connector;
        this.initialDirectory = initialDirectory;
        this.maxConnections = maxConnections;
        this.logger = logger;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
        this.resumable = resumable;
        this.request = request;
    }

    /**
     * The SECURE request carries the security mode as its value. The connection is upgraded after
     * that reply, the credentials go over the upgraded link, and in login mode the connection is
     * downgraded right after the login reply. On an IOException the connection is closed before
     * rethrowing, and the rate tracker is created only on success.
     */
    public synchronized void connect() throws IOException {
        connection = new MessageConnection(factory.openSocket(request), request.getEndpoint());
        try {
            call(new RequestMessage(RequestMessage.SECURE, "", null, securityMode));
            connector.upgrade(connection);
            credentials.send(connection);
            reply();
            if (securityMode == SECURITY_LOGIN) {
                connector.downgrade(connection);
            }
            serverAddress = request.getEndpoint().toInetAddress();
            // The dispatcher binds to the control socket's local address, so UDP traffic uses the
            // same interface.
            dispatcher = new DatagramDispatcher(((AttributeStore) connection.getTransport()).getSocket().getLocalAddress());
        } catch (IOException e) {
            connection.close();
            throw e;
        }
        rateTracker = new RateTracker(LINK_RATE, readTimeout);
        rateTracker.setConnections(maxConnections);
    }

    public void disconnect() {
        connection.close();
        if (dispatcher != null) {
            dispatcher.close();
        }
    }

    public boolean isConnected() {
        return connection != null && !connection.isClosed();
    }

    /**
     * Stops the running transfer and tells the other side.
     */
    public void cancel() {
        // Reads the field once and does nothing when no transfer runs. The task is closed first so
        // that its local loop stops even if the datagram is lost.
        Channel2 task = transfer;
        if (task == null) {
            return;
        }
        task.close();
        try {
            CancelPacket packet = new CancelPacket(task.getId());
            packet.target = transferPeer;
            dispatcher.send(packet);
        } catch (IOException e) {
            logger.log(Level.FINE, "Cancel not sent", e);
        }
    }

    public synchronized FileEntry getFileInfo(String path) throws IOException {
        // Takes the first entry of the reply; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        return ((EntryMessage) call(new RequestMessage(RequestMessage.INFO, resolve(path), null, 0))).entries.get(0);
    }

    public synchronized List<FileEntry> list(String path) throws IOException {
        return ((EntryMessage) call(new RequestMessage(RequestMessage.LIST, resolve(path), null, 0))).entries;
    }

    public synchronized void setModificationTime(String path, long time) throws IOException {
        call(new RequestMessage(RequestMessage.SET_TIME, resolve(path), null, time));
    }

    public synchronized String getUniqueName(String directory, String name) throws IOException {
        // The directory is resolved, but the name is passed as given; the result is the reply's
        // text.
        return ((ReplyMessage) call(new RequestMessage(RequestMessage.UNIQUE_NAME, resolve(directory), name, 0))).text;
    }

    public synchronized void rename(String from, String to) throws IOException {
        call(new RequestMessage(RequestMessage.RENAME, resolve(from), resolve(to), 0));
    }

    public synchronized void makeDirectory(String path) throws IOException {
        call(new RequestMessage(RequestMessage.MAKE_DIRECTORY, resolve(path), null, 0));
    }

    public synchronized void delete(String path, boolean recursive) throws IOException {
        call(new RequestMessage(RequestMessage.DELETE, resolve(path), null, recursive ? 1 : 0));
    }

    public byte[] readFile(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads the whole file into memory from offset 0, uncompressed, and ignores progress.
        download(path, 0, out, false, new NullProgressListener());
        return out.toByteArray();
    }

    public synchronized void download(String path, long offset, OutputStream out, boolean compressed, ProgressListener listener) throws IOException {
        // Tells the server the channel, this client's UDP port and the compression flag; the
        // reply's value is the server's data port.
        int channel = ++lastChannel;
        ReplyMessage reply = (ReplyMessage) call(new RequestMessage(RequestMessage.DOWNLOAD, resolve(path), null, offset, channel, dispatcher.getPort(), compressed ? RequestMessage.COMPRESSED : 0));
        OutputStream target = compressed ? compression.wrapOutput(out) : out;
        try {
            InetSocketAddress peer = peer(reply);
            // The receive window is 2 * 8 = 16 blocks, and the read timeout, in microseconds, is
            // how long the task may go without a packet.
            run(new ReceiveTask(channel, target, peer, dispatcher, 2 * BLOCKS_IN_FLIGHT, TimeSpan.of(readTimeout.toMicros())), peer, listener);
        } finally {
            // The closing reply is read even when the transfer fails, keeping the control
            // connection in step; if that reply is an error, its exception replaces the
            // transfer's.
            reply();
        }
    }

    /**
     * Sends the input from the offset on to the remote file, which keeps its first offset bytes.
     */
    public void upload(InputStream in, String path, long offset, boolean compressed, ProgressListener listener) throws IOException {
        // skipNBytes throws EOFException if the stream ends first, before any request goes out.
        in.skipNBytes(offset);
        send(in, path, offset, compressed, listener);
    }

    public InputStream openInputStream(final String path, final long offset, final boolean compressed) throws IOException {
        // The download runs on a daemon thread that writes into the pipe. On success, closing out
        // gives the reader end of stream; on failure, closing in makes the reader's next read
        // fail.
        final PipedInputStream in = new PipedInputStream(PIPE_SIZE);
        final PipedOutputStream out = new PipedOutputStream(in);
        Thread reader = new Thread(() -> {
            try {
                download(path, offset, out, compressed, new NullProgressListener());
                out.close();
            } catch (IOException e) {
                logger.log(Level.FINE, path, e);
                Flags.closeQuietly(in);
            }
        });
        reader.setDaemon(true);
        reader.start();
        return in;
    }

    public OutputStream openOutputStream(final String path, final long offset, final boolean compressed) throws IOException {
        final PipedOutputStream out = new PipedOutputStream();
        final PipedInputStream in = new PipedInputStream(out, PIPE_SIZE);
        // A one-element array lets the writer thread pass its IOException to close, which rethrows
        // it after join.
        final IOException[] failure = new IOException[1];
        final Thread writer = new Thread(() -> {
            try {
                send(in, path, offset, compressed, new NullProgressListener());
            } catch (IOException e) {
                failure[0] = e;
                Flags.closeQuietly(in);
            }
        });
        writer.setDaemon(true);
        writer.start();
        return new FilterOutputStream(out) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Writes straight to the pipe instead of FilterOutputStream's default of one byte
                // at a time.
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                // Closing the pipe gives the sending thread end of stream, and join then waits
                // until the upload and its closing reply are done.
                super.close();
                try {
                    writer.join();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
                if (failure[0] != null) {
                    throw failure[0];
                }
            }
        };
    }

    private synchronized void send(InputStream in, String path, long offset, boolean compressed, ProgressListener listener) throws IOException {
        int channel = ++lastChannel;
        int flags = (compressed ? RequestMessage.COMPRESSED : 0) | (resumable ? RequestMessage.RESUMABLE : 0);
        ReplyMessage reply = (ReplyMessage) call(new RequestMessage(RequestMessage.UPLOAD, resolve(path), null, offset, channel, dispatcher.getPort(), flags));
        InputStream source = compressed ? compression.wrapInput(in) : in;
        try {
            InetSocketAddress peer = peer(reply);
            // Upload parameters: segment size, segments per block, batches and blocks in flight,
            // the write timeout in microseconds, and the shared rate tracker.
            run(new TransferTask(channel, source, peer, dispatcher, SEGMENT_SIZE, SEGMENTS_PER_BLOCK, BATCHES, BLOCKS_IN_FLIGHT, TimeSpan.of(writeTimeout.toMicros()), rateTracker, false), peer, listener);
        } finally {
            reply();
        }
    }

    /**
     * addListener runs the whole transfer on this thread. The transfer field is cleared whether
     * the task ends or throws, so a later cancel does nothing.
     */
    private void run(Channel2 task, InetSocketAddress peer, ProgressListener listener) throws IOException {
        transferPeer = peer;
        transfer = task;
        try {
            task.addListener(listener);
        } finally {
            transfer = null;
        }
    }

    private Message call(Message message) throws IOException {
        connection.write(message);
        return reply();
    }

    /**
     * A reply with ok false becomes an IOException carrying its text; other message types pass
     * through.
     */
    private Message reply() throws IOException {
        Message message = connection.read();
        if (message instanceof ReplyMessage && !((ReplyMessage) message).ok) {
            throw new IOException(((ReplyMessage) message).text);
        }
        return message;
    }

    private InetSocketAddress peer(ReplyMessage reply) {
        // Uses the control connection's host, with the port taken from the reply's value.
        return new InetSocketAddress(serverAddress, (int) reply.value);
    }

    private String resolve(String path) {
        // Absolute paths pass through, as do all paths when the base is null or empty; e.g. base
        // home and path a.txt give home/a.txt.
        if (initialDirectory == null || initialDirectory.length() == 0 || path.startsWith("/")) {
            return path;
        }
        return initialDirectory + "/" + path;
    }
}
