/*
 * Drives a SessionChannel against an in-memory fake transport that plays the server side of an SSH
 * connection channel. The fake confirms the open and answers the subsystem request with success
 * plus three bytes of standard error. It echoes channel data back within the client's window and
 * packet size and answers close with close. Every message in both directions is encoded, decoded
 * through its class's readFrom and re-encoded, so the message codecs are checked too. Afterwards
 * the test scans what the client sent for the packet limit, the total window adjustments and the
 * final close, then checks that a refused open throws.
 */
package com.elrorio.inet.ssh.connection;

import static org.junit.jupiter.api.Assertions.*;

import com.elrorio.inet.ssh.connection.messages.*;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.transport.TransportConfiguration;
import com.elrorio.inet.ssh.transport.TransportException;

import java.io.*;
import java.util.*;

import org.junit.jupiter.api.Test;

class SessionChannelTest {

    @Test
    void carriesTheSubsystemStreamWithinTheWindows() throws IOException {
        EchoServer server = new EchoServer(false);
        ConnectionParameters parameters = new ConnectionParameters();
        // These are the client's own limits, so the fake never sends a data message larger than
        // the smaller of the remaining window and 8.
        parameters.setWindowSize(16);
        parameters.setMaxPacketSize(8);
        SessionChannel channel = new SessionChannel(server, parameters);
        channel.open();
        channel.startSubsystem("sftp", true);
        byte[] data = "0123456789012345678901234567890123456789".getBytes();
        channel.getOutputStream().write(data);
        // readNBytes blocks until all 40 bytes arrive. Each receiveMessage call releases at most
        // min(window, 8) bytes, so the read only completes if the client sends window adjustments
        // as it consumes data.
        assertArrayEquals(data, channel.getInputStream().readNBytes(40));
        // Once nothing is pending, receiveMessage produces an EOF, so this read must return -1.
        assertEquals(-1, channel.getInputStream().read());
        channel.close();

        // Sum of bytesToAdd over every window adjustment the client sent, which is compared with
        // the data the client received beyond its initial window.
        long adjusted = 0;
        for (Message message : server.sent) {
            if (message instanceof SshMsgChannelData sent) {
                // the server takes packets of 4 bytes at most, addressed by its channel number
                assertTrue(sent.getData().length <= 4 && sent.getRecipient() == 9);
            } else if (message instanceof SshMsgChannelWindowAdjust adjust) {
                adjusted += adjust.getBytesToAdd();
            }
        }
        // 3 bytes of standard error and 40 echoed went through a window of 16
        assertTrue(adjusted >= 43 - 16, String.valueOf(adjusted));
        // The client's last message must be its close; the fake answers it with its own close.
        assertTrue(server.sent.get(server.sent.size() - 1) instanceof SshMsgChannelClose);

        // With refuse set, the open gets an SshMsgChannelOpenFailure, which is expected to surface
        // as a TransportException.
        assertThrows(TransportException.class, () -> new SessionChannel(new EchoServer(true), parameters).open());
    }

    /** A connection whose server echoes the channel's data; every message goes through its encoding. */
    private static final class EchoServer extends TransportClient {

        /**
         * Indexed by message type minus 90, so the order must follow the connection-protocol type
         * numbers, from channel open (90) through channel failure (100).
         */
        static final Class<?>[] TYPES = {SshMsgChannelOpen.class, SshMsgChannelOpenConfirmation.class,
            SshMsgChannelOpenFailure.class, SshMsgChannelWindowAdjust.class, SshMsgChannelData.class,
            SshMsgChannelExtendedData.class, SshMsgChannelEof.class, SshMsgChannelClose.class,
            SshMsgChannelRequest.class, SshMsgChannelSuccess.class, SshMsgChannelFailure.class};
        /**
         * Every message the client sent, in order, as decoded copies.
         */
        final List<Message> sent = new ArrayList<>();
        /**
         * Replies go out first in first out; echo data is generated only when this queue is empty.
         */
        final ArrayDeque<Message> replies = new ArrayDeque<>();
        /**
         * Data from the client that has not yet been echoed back.
         */
        final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        final boolean refuse;
        /**
         * The client's remaining receive window as the fake sees it. It starts at the open's
         * window, drops by extended and echoed bytes, and rises with adjustments.
         */
        long clientWindow;
        int clientMaxPacket;
        /**
         * Bytes taken since the fake last granted the client more window.
         */
        int received;

        EchoServer(boolean refuse) {
            super(new TransportConfiguration());
            this.refuse = refuse;
        }

        @Override
        public void sendMessage(Message message) throws IOException {
            message = roundTrip(message);
            sent.add(message);
            if (message instanceof SshMsgChannelOpen open) {
                clientWindow = open.getWindowSize();
                clientMaxPacket = open.getMaxPacketSize();
                // The confirmation gives the client channel 9, a window of 10 and packets of at
                // most 4 bytes. The client must therefore split its data and wait for an
                // adjustment after each 10 bytes.
                replies.add(refuse ? new SshMsgChannelOpenFailure(0, 1, "no", "")
                        : new SshMsgChannelOpenConfirmation(open.getSender(), 9, 10, 4));
            } else if (message instanceof SshMsgChannelRequest) {
                replies.add(new SshMsgChannelSuccess(0));
                replies.add(new SshMsgChannelExtendedData(0, 1, "err".getBytes()));
                // Extended data uses up the client's window just like ordinary data.
                clientWindow -= 3;
            } else if (message instanceof SshMsgChannelData data) {
                pending.write(data.getData());
                // Testing for exactly 10 relies on the client staying within the window of 10, so
                // the running total lands on it, for example 4 + 4 + 2.
                if ((received += data.getData().length) == 10) {
                    replies.add(new SshMsgChannelWindowAdjust(0, received));
                    received = 0;
                }
            } else if (message instanceof SshMsgChannelWindowAdjust adjust) {
                clientWindow += adjust.getBytesToAdd();
            } else if (message instanceof SshMsgChannelClose) {
                replies.add(new SshMsgChannelClose(0));
            }
        }

        @Override
        public Message receiveMessage() throws IOException {
            if (replies.isEmpty()) {
                byte[] bytes = pending.toByteArray();
                // Example: with 40 bytes pending, a window of 16 and packets of 8, the count is 8;
                // once the window has fallen to 5, it is 5.
                int count = (int) Math.min(bytes.length, Math.min(clientWindow, clientMaxPacket));
                // Data waiting while the window is zero means the client would block forever; this
                // assertion fails first.
                assertTrue(count > 0 || bytes.length == 0, "the client waits on a window it did not adjust");
                pending.reset();
                // Keep only the unsent tail for the next call.
                pending.write(bytes, count, bytes.length - count);
                clientWindow -= count;
                // An empty buffer yields an EOF instead of data.
                replies.add(count > 0 ? new SshMsgChannelData(0, Arrays.copyOf(bytes, count)) : new SshMsgChannelEof(0));
            }
            return roundTrip(replies.poll());
        }

        private static Message roundTrip(Message message) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            message.writeTo(out);
            byte[] bytes = out.toByteArray();
            Message copy;
            try {
                // The first byte is the message type; the remaining bytes go to the static
                // readFrom of the class at that index.
                copy = (Message) TYPES[bytes[0] - 90].getMethod("readFrom", InputStream.class)
                        .invoke(null, new ByteArrayInputStream(bytes, 1, bytes.length - 1));
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
            out.reset();
            copy.writeTo(out);
            // Re-encoding the decoded copy must give back exactly the original bytes.
            assertArrayEquals(bytes, out.toByteArray());
            return copy;
        }
    }
}
