/*
 * Models the channel close message, whose body after the type is only the recipient channel
 * number: readFrom reads that uint32, and ChannelMessage writes type then number.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implements the SSH_MSG_CHANNEL_CLOSE message: the sender closes the channel.
 */
public class SshMsgChannelClose extends ChannelMessage {

    public static final int TYPE = 97;

    public static SshMsgChannelClose readFrom(InputStream in) throws IOException {
        return new SshMsgChannelClose(SshUint32.readIntFrom(in));
    }

    public SshMsgChannelClose(int recipient) {
        super(TYPE, recipient);
    }
}
