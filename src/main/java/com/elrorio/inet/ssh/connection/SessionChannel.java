/*
 * Opens one session channel over an SSH connection and exposes it as a pair of blocking streams.
 * open sends the open request and stores the server's channel number, window and packet limit, and
 * startSubsystem then asks for a subsystem. After that, reads and writes drive everything:
 * whenever a stream must wait, it pulls the next connection message through receive. receive
 * applies data, window, EOF and close messages to the shared fields; any other message fails the
 * waiting stream. The reader tops up the local window once it falls to half, the writer splits
 * output to fit the server's window and packet size, and close sends a close and drains messages
 * until the server's close arrives.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.transport.core.Transport;
import com.elrorio.util.ByteQueue;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A session channel (RFC 4254, section 6) on an authenticated SSH connection,
 * whose data stream carries a subsystem such as "sftp". The channel reads the
 * connection's messages when its streams wait: data fill the input, window
 * adjustments let the output go on, and the server's window is adjusted once
 * half of it has been read.
 */
public class SessionChannel implements Transport {

    private static final String SESSION = "session";
    private static final String SUBSYSTEM = "subsystem";
    /**
     * Sender channel number put in the open request.
     */
    private static final int CHANNEL_NUMBER = 0;

    private final TransportClient connection;
    private final int windowSize;
    private final int maxPacketSize;
    /**
     * Channel data that has been received but not yet read; receive fills it and
     * ChannelInputStream drains it.
     */
    private final ByteQueue input = new ByteQueue();
    private final InputStream inputStream = new ChannelInputStream();
    private final OutputStream outputStream = new ChannelOutputStream();
    /**
     * The server's channel number, taken from the open confirmation. Every message sent afterwards
     * addresses it, so it is valid only after open.
     */
    private int recipient;
    /**
     * Bytes the server still lets us send. Each data message sent lowers it, and each window
     * adjustment raises it; at zero the writer blocks.
     */
    private long remoteWindow;
    private int remoteMaxPacket;
    /**
     * Bytes the server may still send us. Every data and extended-data payload lowers it, and the
     * adjustments the reader sends raise it again.
     */
    private long localWindow;
    /**
     * Set on the server's EOF or close. Once it is set and the queue is empty, reads return -1.
     */
    private boolean eof;
    /**
     * Set when the server's close arrives. It stops window adjustments and makes a blocked writer
     * throw EOFException.
     */
    private boolean closed;
    /**
     * Lets only one close message go out, whether close() or the server's own close triggers it.
     */
    private boolean closeSent;

    public SessionChannel(TransportClient connection, ConnectionParameters parameters) {
        this.connection = connection;
        windowSize = parameters.getWindowSize();
        maxPacketSize = parameters.getMaxPacketSize();
        // The whole local window is offered in the open request, so the count starts full.
        localWindow = windowSize;
        // Registers the channel message classes with the connection in the constructor, before
        // open sends anything.
        connection.registerMessage(SshMsgChannelOpenConfirmation.TYPE, SshMsgChannelOpenConfirmation.class);
        connection.registerMessage(SshMsgChannelOpenFailure.TYPE, SshMsgChannelOpenFailure.class);
        connection.registerMessage(SshMsgChannelWindowAdjust.TYPE, SshMsgChannelWindowAdjust.class);
        connection.registerMessage(SshMsgChannelData.TYPE, SshMsgChannelData.class);
        connection.registerMessage(SshMsgChannelExtendedData.TYPE, SshMsgChannelExtendedData.class);
        connection.registerMessage(SshMsgChannelEof.TYPE, SshMsgChannelEof.class);
        connection.registerMessage(SshMsgChannelClose.TYPE, SshMsgChannelClose.class);
        connection.registerMessage(SshMsgChannelRequest.TYPE, SshMsgChannelRequest.class);
        connection.registerMessage(SshMsgChannelSuccess.TYPE, SshMsgChannelSuccess.class);
        connection.registerMessage(SshMsgChannelFailure.TYPE, SshMsgChannelFailure.class);
    }

    public void open() throws IOException {
        connection.sendMessage(new SshMsgChannelOpen(SESSION, CHANNEL_NUMBER, windowSize, maxPacketSize));
        // nextReply passes over data, window and similar channel messages, so the first other
        // message decides the outcome. Anything but a confirmation fails with that message's text.
        Message reply = nextReply();
        if (!(reply instanceof SshMsgChannelOpenConfirmation)) {
            throw new TransportException(reply.toString());
        }
        SshMsgChannelOpenConfirmation confirmation = (SshMsgChannelOpenConfirmation) reply;
        // The server's own number for the channel; everything sent later uses it as the recipient.
        recipient = confirmation.getSender();
        remoteWindow = confirmation.getWindowSize();
        remoteMaxPacket = confirmation.getMaxPacketSize();
    }

    /**
     * Starts a subsystem on the channel; with wantReply, waits for the server
     * to confirm it.
     */
    public void startSubsystem(String name, boolean wantReply) throws IOException {
        // The request data is the subsystem name as one SSH string; for example, "sftp" becomes
        // the length 4 followed by its four ASCII bytes.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        SshString.writeValue(name, StandardCharsets.US_ASCII.name(), data);
        connection.sendMessage(new SshMsgChannelRequest(recipient, SUBSYSTEM, wantReply, data.toByteArray()));
        if (wantReply) {
            // When wantReply is false nothing is awaited. A failure the server sends anyway then
            // reaches receiveForStreams, which throws on it.
            Message reply = nextReply();
            if (!(reply instanceof SshMsgChannelSuccess)) {
                throw new TransportException(reply.toString());
            }
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * Closes the channel and waits for the server to close it too.
     */
    public void close() throws IOException {
        // Sends the close first, then keeps consuming messages, data included, until the server's
        // close sets closed. closeSent is already true by then, so no second close goes out.
        sendClose();
        while (!closed) {
            receive();
        }
    }

    private void sendClose() throws IOException {
        if (!closeSent) {
            closeSent = true;
            connection.sendMessage(new SshMsgChannelClose(recipient));
        }
    }

    /**
     * Loops on receive until a message the channel does not consume arrives; channel traffic in
     * between still updates the streams' state.
     */
    private Message nextReply() throws IOException {
        Message message;
        while ((message = receive()) == null) {
        }
        return message;
    }

    /**
     * Reads one message for the streams; any other is an error.
     */
    private void receiveForStreams() throws IOException {
        // Called only while a stream is waiting, and the stream re-checks its condition after each
        // call.
        Message message = receive();
        if (message != null) {
            throw new TransportException(message.toString());
        }
    }

    /**
     * Reads the next message. Takes in the data, window, EOF, close and
     * requests of the channel and returns null for them; returns any other.
     */
    private Message receive() throws IOException {
        Message message = connection.receiveMessage();
        if (message instanceof SshMsgChannelData) {
            byte[] data = ((SshMsgChannelData) message).getData();
            input.write(data, 0, data.length);
            localWindow -= data.length;
        } else if (message instanceof SshMsgChannelExtendedData) {
            // Extended data is dropped, but it still counts against the local window.
            localWindow -= ((SshMsgChannelExtendedData) message).getData().length;
        } else if (message instanceof SshMsgChannelWindowAdjust) {
            remoteWindow += ((SshMsgChannelWindowAdjust) message).getBytesToAdd();
        } else if (message instanceof SshMsgChannelEof) {
            eof = true;
        } else if (message instanceof SshMsgChannelClose) {
            // A close implies EOF, and it is answered with a close of our own unless one was
            // already sent.
            eof = true;
            closed = true;
            sendClose();
        } else if (message instanceof SshMsgChannelRequest) {
            // Every server request is refused, and a reply is sent only when the request asks for
            // one.
            if (((SshMsgChannelRequest) message).isWantReply()) {
                connection.sendMessage(new SshMsgChannelFailure(recipient));
            }
        } else {
            return message;
        }
        return null;
    }

    private final class ChannelInputStream extends InputStream {

        @Override
        public int read() throws IOException {
            byte[] b = new byte[1];
            // Masks the byte to 0 to 255, so a byte of 0xFF is not taken for the end-of-stream
            // value -1.
            return read(b, 0, 1) == -1 ? -1 : b[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            // Pulls messages until data is queued or EOF or close has been seen.
            while (input.available() == 0 && !eof) {
                receiveForStreams();
            }
            // Queued data is still returned after EOF; -1 comes only once the queue is empty.
            if (input.available() == 0) {
                return -1;
            }
            int count = input.read(b, off, len);
            // Counts bytes that are still queued as unread, so the window is restored only for
            // bytes the caller has consumed. Example: with windowSize 2097152, localWindow 1000000
            // and 40000 bytes still queued, 1040000 <= 1048576, so 2097152 - 1000000 - 40000 =
            // 1057152 bytes are added and localWindow becomes 2057152. No adjustment is sent once
            // the channel is closed.
            if (localWindow + input.available() <= windowSize / 2 && !closed) {
                long bytesToAdd = windowSize - localWindow - input.available();
                connection.sendMessage(new SshMsgChannelWindowAdjust(recipient, bytesToAdd));
                localWindow += bytesToAdd;
            }
            return count;
        }

        @Override
        public int available() {
            return input.available();
        }
    }

    private final class ChannelOutputStream extends OutputStream {

        @Override
        public void write(int b) throws IOException {
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Splits the buffer into pieces no larger than the remaining window or the server's
            // packet limit. Example: 100000 bytes with remoteWindow 70000 and remoteMaxPacket
            // 32768 go out as 32768, 32768 and 4464. The loop then waits for an adjustment before
            // sending the remaining 30000.
            for (int end = off + len; off < end; ) {
                // Waits for a window adjustment. If the server has closed the channel instead, the
                // write fails with EOFException.
                while (remoteWindow == 0) {
                    if (closed) {
                        throw new EOFException();
                    }
                    receiveForStreams();
                }
                // The minimum fits in an int because end - off is an int.
                int count = (int) Math.min(end - off, Math.min(remoteWindow, remoteMaxPacket));
                connection.sendMessage(new SshMsgChannelData(recipient, Arrays.copyOfRange(b, off, off + count)));
                // Lowers the window by what was sent, so the next piece stays within the server's
                // limit.
                remoteWindow -= count;
                off += count;
            }
        }
    }
}
