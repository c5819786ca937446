/*
 * Encodes the answers to a keyboard-interactive request. After the superclass output it writes a
 * 32-bit count, then one length-prefixed string per answer. The answers arrive as encoded bytes,
 * so the caller picks their character set, and their order must match the order of the prompts.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Implements the SSH_MSG_USERAUTH_INFO_RESPONSE message of keyboard-interactive
 * authentication (RFC 4256): one encoded answer per prompt.
 */
public class SshMsgUserauthInfoResponse extends Message {

    public static final int TYPE = 61;

    private final byte[][] responses;

    public SshMsgUserauthInfoResponse(byte[][] responses) {
        super(TYPE);
        this.responses = responses;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeIntTo(responses.length, out);
        for (int i = 0; i < responses.length; i++) {
            SshString.writeValue(responses[i], out);
        }
    }
}
