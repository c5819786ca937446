/*
 * Carries the client's public value e in SSH_MSG_KEXDH_INIT. DHKeyExchange builds one from its e
 * and sends it; readFrom rebuilds one from a single mpint.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Implements the SSH_MSG_KEXDH_INIT message (RFC 4253, section 8): the client's e.
 */
public class SshMsgKexDhInit extends Message {

    /**
     * Message number 30, the first of the numbers RFC 4253 leaves to the key exchange method.
     */
    public static final int TYPE = 30;

    private final BigInteger e;

    public static SshMsgKexDhInit readFrom(InputStream in) throws IOException {
        return new SshMsgKexDhInit(SshMpint.readValue(in));
    }

    public SshMsgKexDhInit(BigInteger e) {
        super(TYPE);
        this.e = e;
    }

    public BigInteger getE() {
        return e;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshMpint.writeValue(e, out);
    }
}
