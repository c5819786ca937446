/*
 * Carries the server's SSH_MSG_KEXDH_REPLY. DHKeyExchange registers this type, reads f to compute
 * K, and passes the host key and signature on to the exchange hash and verifyHostKey.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Implements the SSH_MSG_KEXDH_REPLY message (RFC 4253, section 8): the
 * server's host key K_S, its f and its signature of the exchange hash.
 */
public class SshMsgKexDhReply extends Message {

    /**
     * Message number 31, which DHKeyExchange registers before it sends its init message.
     */
    public static final int TYPE = 31;

    /**
     * The raw key blob, still starting with the algorithm name; KeyFormat.parse decodes it, and
     * the exchange hash uses it as it is. The arrays are stored as given, not copied.
     */
    private final byte[] hostKey;
    private final BigInteger f;
    private final byte[] signature;

    public static SshMsgKexDhReply readFrom(InputStream in) throws IOException {
        byte[] hostKey = SshString.readValue(in);
        BigInteger f = SshMpint.readValue(in);
        // The order is key blob, f, then signature blob, matching writeTo.
        return new SshMsgKexDhReply(hostKey, f, SshString.readValue(in));
    }

    public SshMsgKexDhReply(byte[] hostKey, BigInteger f, byte[] signature) {
        super(TYPE);
        this.hostKey = hostKey;
        this.f = f;
        this.signature = signature;
    }

    public byte[] getHostKey() {
        return hostKey;
    }

    public BigInteger getF() {
        return f;
    }

    public byte[] getSignature() {
        return signature;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeValue(hostKey, out);
        SshMpint.writeValue(f, out);
        SshString.writeValue(signature, out);
    }
}
