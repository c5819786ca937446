/*
 * Models the reply saying a channel request succeeded; as with the failure reply, the body after
 * the type holds only the recipient channel number, read and written as one uint32.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implements the SSH_MSG_CHANNEL_SUCCESS message: a channel request is done.
 */
public class SshMsgChannelSuccess extends ChannelMessage {

    public static final int TYPE = 99;

    public static SshMsgChannelSuccess readFrom(InputStream in) throws IOException {
        return new SshMsgChannelSuccess(SshUint32.readIntFrom(in));
    }

    public SshMsgChannelSuccess(int recipient) {
        super(TYPE, recipient);
    }
}
