/*
 * Decodes the server's acceptance of a queried public key. readFrom reads the algorithm name as
 * US-ASCII, then the key blob as raw bytes.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Implements the SSH_MSG_USERAUTH_PK_OK message: the server accepts the
 * public key that was queried.
 */
public class SshMsgUserauthPkOk extends Message {

    /**
     * Shares the number 60 with the info-request and password-change messages, so the type number
     * alone does not select this class.
     */
    public static final int TYPE = 60;

    private final String algorithm;
    private final byte[] publicKey;

    public static SshMsgUserauthPkOk readFrom(InputStream in) throws IOException {
        String algorithm = SshString.readValue(in, StandardCharsets.US_ASCII.name());
        return new SshMsgUserauthPkOk(algorithm, SshString.readValue(in));
    }

    public SshMsgUserauthPkOk(String algorithm, byte[] publicKey) {
        super(TYPE);
        this.algorithm = algorithm;
        this.publicKey = publicKey;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }
}
