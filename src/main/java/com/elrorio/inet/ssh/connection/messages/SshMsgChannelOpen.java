/*
 * Models the request to open a new channel, which carries only the sender's own number for it
 * because the peer has assigned none yet, so it extends Message directly rather than
 * ChannelMessage. readFrom and writeTo use one field order: channel type as an ASCII string,
 * sender uint32, initial window uint32, maximum packet size uint32.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Implements the SSH_MSG_CHANNEL_OPEN message: the channel type, the
 * sender's number for the channel, and how much data the sender takes in.
 */
public class SshMsgChannelOpen extends Message {

    public static final int TYPE = 90;

    private final String channelType;
    private final int sender;
    /**
     * Held as a long so a uint32 window above 2147483647, for example 4294967295, stays positive.
     */
    private final long windowSize;
    private final int maxPacketSize;

    public static SshMsgChannelOpen readFrom(InputStream in) throws IOException {
        String channelType = SshString.readValue(in, StandardCharsets.US_ASCII.name());
        int sender = SshUint32.readIntFrom(in);
        long windowSize = SshUint32.readLongFrom(in);
        // The fourth field is read last, inside the constructor call, after the three reads into
        // locals above, which matches the wire order.
        return new SshMsgChannelOpen(channelType, sender, windowSize, SshUint32.readIntFrom(in));
    }

    public SshMsgChannelOpen(String channelType, int sender, long windowSize, int maxPacketSize) {
        super(TYPE);
        this.channelType = channelType;
        this.sender = sender;
        this.windowSize = windowSize;
        this.maxPacketSize = maxPacketSize;
    }

    public String getChannelType() {
        return channelType;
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
        SshString.writeValue(channelType, StandardCharsets.US_ASCII.name(), out);
        SshUint32.writeIntTo(sender, out);
        SshUint32.writeLongTo(windowSize, out);
        SshUint32.writeIntTo(maxPacketSize, out);
    }
}
