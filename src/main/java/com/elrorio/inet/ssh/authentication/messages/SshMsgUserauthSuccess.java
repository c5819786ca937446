/*
 * Authentication success has no fields: readFrom reads nothing from the stream and returns a new
 * message of type 52.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;

import java.io.InputStream;

/**
 * Implements the SSH_MSG_USERAUTH_SUCCESS message.
 */
public class SshMsgUserauthSuccess extends Message {

    public static final int TYPE = 52;

    public static SshMsgUserauthSuccess readFrom(InputStream in) {
        return new SshMsgUserauthSuccess();
    }

    public SshMsgUserauthSuccess() {
        super(TYPE);
    }
}
