/*
 * Stand-in for the server end of FileTransferClient's protocol, which is not public:
 * a plain loopback server for the tests (see the class comment).
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.transfer.protocol.message.EntryMessage;
import com.elrorio.inet.transfer.protocol.message.ReplyMessage;
import com.elrorio.inet.transfer.protocol.message.RequestMessage;
import com.elrorio.inet.transport.EntryType;
import com.elrorio.inet.transport.FileEntry;
import com.elrorio.inet.transport.MessageConnection;
import com.elrorio.inet.transport.SslServerSocketUpgrader;
import com.elrorio.inet.transport.StreamWrapper;
import com.elrorio.inet.transport.StreamWrapperFactory;
import com.elrorio.inet.transport.message.LoginMessage;
import com.elrorio.util.Bandwidth;
import com.elrorio.util.Duration;
import com.elrorio.util.Flags;
import com.elrorio.util.TimeSpan;
import com.elrorio.util.net.tcp.SocketConnection;

import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN: the server end of FileTransferClient's protocol is not public.
 * This plain loopback server answers the messages of
 * inet.transfer.protocol.message and the packets of the block transfer engine
 * as the client's own classes define them, over the files under a root
 * directory. It checks one user name and password, and takes TLS only when it
 * is given an SSLContext.
 */
public class TransferServer implements Runnable {

    private static final long TIMEOUT_MICROS = 30000000L;

    private final File root;
    private final String username;
    private final String password;
    private final SSLContext context;
    private final ServerSocket serverSocket;
    private final DatagramDispatcher dispatcher;
    private final StreamWrapper compression = new StreamWrapperFactory();

    public TransferServer(File root, String username, String password, SSLContext context) throws IOException {
        this.root = root;
        this.username = username;
        this.password = password;
        this.context = context;
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        dispatcher = new DatagramDispatcher(InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this, "transfer server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void close() {
        Flags.closeQuietly(serverSocket);
        dispatcher.close();
    }

    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread session = new Thread(() -> serve(socket), "transfer session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            SocketConnection transport = new SocketConnection(socket);
            MessageConnection connection = new MessageConnection(transport, transport.getRemoteEndpoint());
            long mode = ((RequestMessage) connection.read()).value;
            if (mode != ProtocolClient.SECURITY_NONE && context == null) {
                connection.write(new ReplyMessage(false, 0, "TLS is not available"));
                return;
            }
            connection.write(new ReplyMessage(true, 0, null));
            SslServerSocketUpgrader upgrader = context == null ? null : new SslServerSocketUpgrader(context, null, null, false, false);
            if (mode != ProtocolClient.SECURITY_NONE) {
                upgrader.upgrade(connection);
            }
            LoginMessage login = (LoginMessage) connection.read();
            if (!username.equals(login.username) || !password.equals(login.password)) {
                connection.write(new ReplyMessage(false, 0, "Login incorrect"));
                return;
            }
            connection.write(new ReplyMessage(true, 0, null));
            if (mode == ProtocolClient.SECURITY_LOGIN) {
                upgrader.downgrade(connection);
            }
            while (true) {
                RequestMessage request = (RequestMessage) connection.read();
                try {
                    handle(connection, request, new InetSocketAddress(socket.getInetAddress(), request.port));
                } catch (IOException e) {
                    connection.write(new ReplyMessage(false, 0, String.valueOf(e.getMessage())));
                }
            }
        } catch (IOException e) {
            // the client has gone
        } finally {
            Flags.closeQuietly(socket);
        }
    }

    private void handle(MessageConnection connection, RequestMessage request, InetSocketAddress client) throws IOException {
        File file = new File(root, request.path);
        switch (request.operation) {
            case RequestMessage.LIST:
                File[] files = file.listFiles();
                if (files == null) {
                    throw new FileNotFoundException(request.path);
                }
                List<FileEntry> entries = new ArrayList<FileEntry>();
                for (File child : files) {
                    entries.add(entry(child));
                }
                connection.write(new EntryMessage(entries));
                return;
            case RequestMessage.INFO:
                if (!file.exists()) {
                    throw new FileNotFoundException(request.path);
                }
                connection.write(new EntryMessage(Collections.singletonList(entry(file))));
                return;
            case RequestMessage.SET_TIME:
                check(file.setLastModified(request.value), request.path);
                break;
            case RequestMessage.UNIQUE_NAME:
                String name = request.target;
                for (int i = 1; new File(file, name).exists(); i++) {
                    name = request.target + "." + i;
                }
                connection.write(new ReplyMessage(true, 0, name));
                return;
            case RequestMessage.RENAME:
                check(file.renameTo(new File(root, request.target)), request.path);
                break;
            case RequestMessage.MAKE_DIRECTORY:
                check(file.mkdir(), request.path);
                break;
            case RequestMessage.DELETE:
                delete(file, request.value == 1);
                break;
            case RequestMessage.DOWNLOAD:
                send(connection, request, file, client);
                break;
            case RequestMessage.UPLOAD:
                receive(connection, request, file, client);
                break;
            default:
                throw new IOException("Unknown operation " + request.operation);
        }
        connection.write(new ReplyMessage(true, file.length(), null));
    }

    private void send(MessageConnection connection, RequestMessage request, File file, InetSocketAddress client) throws IOException {
        InputStream in = new FileInputStream(file);
        in.skipNBytes(request.value);
        InputStream source = (request.flags & RequestMessage.COMPRESSED) != 0 ? compression.wrapInput(in) : in;
        connection.write(new ReplyMessage(true, dispatcher.getPort(), null));
        RateTracker tracker = new RateTracker(new Bandwidth(10000000L), Duration.ofMicros(TIMEOUT_MICROS));
        tracker.setConnections(1);
        new TransferTask(request.channel, source, client, dispatcher, 1400, 16, 4, 8, TimeSpan.of(TIMEOUT_MICROS), tracker, false)
                .addListener(new NullProgressListener());
    }

    private void receive(MessageConnection connection, RequestMessage request, File file, InetSocketAddress client) throws IOException {
        truncate(file, request.value);
        OutputStream out = new FileOutputStream(file, true);
        OutputStream target = (request.flags & RequestMessage.COMPRESSED) != 0 ? compression.wrapOutput(out) : out;
        connection.write(new ReplyMessage(true, dispatcher.getPort(), null));
        try {
            new ReceiveTask(request.channel, target, client, dispatcher, 16, TimeSpan.of(TIMEOUT_MICROS)).addListener(new NullProgressListener());
            target.close();
        } catch (IOException e) {
            Flags.closeQuietly(target);
            if ((request.flags & RequestMessage.RESUMABLE) == 0) {
                truncate(file, request.value);
            }
            throw e;
        }
    }

    private static FileEntry entry(File file) {
        return new FileEntry(file.getName(), file.isDirectory() ? EntryType.DIRECTORY : EntryType.FILE,
                file.canRead(), file.canWrite(), file.length(), file.lastModified());
    }

    private static void truncate(File file, long length) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        }
    }

    private static void delete(File file, boolean recursive) throws IOException {
        File[] children = recursive ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        check(file.delete(), file.getName());
    }

    private static void check(boolean done, String path) throws IOException {
        if (!done) {
            throw new IOException("Failed: " + path);
        }
    }
}
