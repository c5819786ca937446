/*
 * Models the reply saying a channel request failed; its body after the type is only the recipient
 * channel number, which readFrom reads as one uint32 and ChannelMessage writes back.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implements the SSH_MSG_CHANNEL_FAILURE message: a channel request failed.
 */
public class SshMsgChannelFailure extends ChannelMessage {

    public static final int TYPE = 100;

    public static SshMsgChannelFailure readFrom(InputStream in) throws IOException {
        return new SshMsgChannelFailure(SshUint32.readIntFrom(in));
    }

    public SshMsgChannelFailure(int recipient) {
        super(TYPE, recipient);
    }
}
