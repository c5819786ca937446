/*
 * Decodes an authentication failure reply. readFrom reads the name list of methods that may
 * continue, then the partial-success boolean, in that wire order. toString gives only the name
 * list, and RequestFailureException uses that as its exception message.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshNameList;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implements the SSH_MSG_USERAUTH_FAILURE message: the methods that can
 * continue, and whether the request was a partial success.
 */
public class SshMsgUserauthFailure extends Message {

    public static final int TYPE = 51;

    private final SshNameList authentications;
    /**
     * True when this request was accepted but further methods must still succeed.
     */
    private final boolean partialSuccess;

    public static SshMsgUserauthFailure readFrom(InputStream in) throws IOException {
        SshNameList authentications = SshNameList.readFrom(in);
        return new SshMsgUserauthFailure(authentications, SshBoolean.readBooleanFrom(in));
    }

    public SshMsgUserauthFailure(SshNameList authentications, boolean partialSuccess) {
        super(TYPE);
        this.authentications = authentications;
        this.partialSuccess = partialSuccess;
    }

    public SshNameList getAuthentications() {
        return authentications;
    }

    public boolean isPartialSuccess() {
        return partialSuccess;
    }

    @Override
    public String toString() {
        return authentications.toString();
    }
}
