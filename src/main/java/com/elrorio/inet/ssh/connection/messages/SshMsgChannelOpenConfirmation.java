/*
 * Models the peer's acceptance of a channel open: the recipient is the number the opener sent as
 * its sender, and the new sender number is what later messages to this peer must carry as their
 * recipient. After the type the order is recipient, sender, initial window and maximum packet
 * size, each a uint32.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements the SSH_MSG_CHANNEL_OPEN_CONFIRMATION message: the channel is
 * open, with the sender's number for it and how much data the sender takes in.
 */
public class SshMsgChannelOpenConfirmation extends ChannelMessage {

    public static final int TYPE = 91;

    private final int sender;
    /**
     * A uint32 kept in a long so values from 2147483648 up to 4294967295 stay positive.
     */
    private final long windowSize;
    private final int maxPacketSize;

    public static SshMsgChannelOpenConfirmation readFrom(InputStream in) throws IOException {
        int recipient = SshUint32.readIntFrom(in);
        int sender = SshUint32.readIntFrom(in);
        long windowSize = SshUint32.readLongFrom(in);
        // Recipient precedes sender on the wire, so swapping the two reads above would swap the
        // channel numbers.
        return new SshMsgChannelOpenConfirmation(recipient, sender, windowSize, SshUint32.readIntFrom(in));
    }

    public SshMsgChannelOpenConfirmation(int recipient, int sender, long windowSize, int maxPacketSize) {
        super(TYPE, recipient);
        this.sender = sender;
        this.windowSize = windowSize;
        this.maxPacketSize = maxPacketSize;
    }

    public int getSender() {
        return sender;
    }

    public long getWindowSize() {
        return windowSize;
    }

    public int getMaxPacketSize() {
        return maxPacketSize;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeIntTo(sender, out);
        SshUint32.writeLongTo(windowSize, out);
        SshUint32.writeIntTo(maxPacketSize, out);
    }
}
