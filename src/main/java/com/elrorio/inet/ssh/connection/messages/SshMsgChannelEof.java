package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implements the SSH_MSG_CHANNEL_EOF message: the sender sends no more data on the channel.
 */
public class SshMsgChannelEof extends ChannelMessage {

    public static final int TYPE = 96;

    /**
     * Reads the body after the type byte: only the recipient channel number, as a uint32.
     */
    public static SshMsgChannelEof readFrom(InputStream in) throws IOException {
        return new SshMsgChannelEof(SshUint32.readIntFrom(in));
    }

    public SshMsgChannelEof(int recipient) {
        super(TYPE, recipient);
    }
}
