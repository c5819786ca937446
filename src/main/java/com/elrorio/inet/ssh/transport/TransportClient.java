package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.messages.SshMsgDisconnect;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;
import com.elrorio.util.Flags;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The client side of the SSH transport: connects, exchanges the versions and
 * the keys, and requests services.
 */
public class TransportClient extends Transport {

    /**
     * Reason code sent in the SSH_MSG_DISCONNECT of disconnect(), the "by application" code of RFC
     * 4253.
     */
    private static final int BY_APPLICATION = 11;

    private Socket socket;
    private int readingTimeout;

    public TransportClient(TransportConfiguration configuration) {
        super(configuration);
    }

    public void connect(String host, int port) throws IOException {
        this.host = host;
        this.port = port;
        socket = new Socket(host, port);
        try {
            // The timeout is set before the handshake, so reads of the version line and of the key
            // exchange are bounded too. The default of 0 waits without limit.
            socket.setSoTimeout(readingTimeout);
            connect(new BufferedInputStream(socket.getInputStream()), socket.getOutputStream());
        } catch (IOException e) {
            // close() also closes the socket, so a failed handshake leaves nothing open.
            close();
            throw e;
        }
    }

    /**
     * Exchanges the identification lines (RFC 4253, section 4.2), skipping
     * the lines the server sends before its own, then runs the first key exchange.
     */
    public void connect(InputStream in, OutputStream out) throws IOException {
        open(in, out);
        clientVersion = configuration.createProtocolVersion().toString();
        writer.writeLine(clientVersion);
        // The server may send other lines before its identification, so lines not starting with
        // "SSH-" are skipped.
        do {
            serverVersion = reader.readLine();
        } while (!serverVersion.startsWith("SSH-"));
        sendKexInit();
        // The session id is set only once the first key exchange completes. Any message returned
        // in the meantime aborts the connect.
        while (getSessionId() == null) {
            Message message = receiveMessage();
            if (message != null) {
                throw new TransportException(message.toString());
            }
        }
    }

    /**
     * Sets how long in milliseconds a read on the connection waits, 0 for no limit.
     */
    public void setReadingTimeout(int readingTimeout) {
        this.readingTimeout = readingTimeout;
    }

    /**
     * Asks for a service (RFC 4253, section 10) and waits for it to be accepted.
     */
    public void requestService(String serviceName) throws IOException {
        sendMessage(new SshMsgServiceRequest(serviceName));
        Message message;
        // A null from receiveMessage is taken as no reply yet, so the loop waits for the next
        // message.
        while ((message = receiveMessage()) == null) {
        }
        if (!(message instanceof SshMsgServiceAccept)) {
            throw new TransportException(message.toString());
        }
    }

    /**
     * Tells the server that the client disconnects, then closes.
     */
    public void disconnect() throws IOException {
        try {
            // The finally block closes even when sending the disconnect fails.
            sendMessage(new SshMsgDisconnect(BY_APPLICATION, "", ""));
        } finally {
            close();
        }
    }

    @Override
    public void close() {
        // Transport state is closed first, then the socket. closeQuietly keeps close() from
        // throwing.
        super.close();
        Flags.closeQuietly(socket);
    }
}
