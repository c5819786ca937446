package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportConfiguration;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.types.SshMpint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * A key exchange method (RFC 4253, section 7): it yields the shared secret K
 * and the exchange hash H, from which the keys are derived.
 */
public abstract class KeyExchange {

    protected final Transport transport;
    protected BigInteger sharedSecret;
    protected byte[] exchangeHash;

    protected KeyExchange(Transport transport) {
        this.transport = transport;
    }

    /**
     * Runs the exchange over the transport, from the first message of the
     * method to the checked host key signature.
     */
    public abstract void performExchange() throws IOException;

    /**
     * The hash function of the method.
     */
    protected abstract MessageDigest createDigest() throws TransportException;

    public BigInteger getSharedSecret() {
        return sharedSecret;
    }

    public byte[] getExchangeHash() {
        return exchangeHash;
    }

    /**
     * Derives a key (RFC 4253, section 7.2): HASH(K || H || letter || session_id),
     * extended by HASH(K || H || key so far) until it is long enough.
     *
     * @param letter 'A' to 'F'
     */
    public byte[] deriveKey(char letter, byte[] sessionId, int length) throws IOException {
        ByteArrayOutputStream secret = new ByteArrayOutputStream();
        // K is encoded as an mpint, as in H. The same bytes are reused in every round.
        SshMpint.writeValue(sharedSecret, secret);
        MessageDigest digest = createDigest();
        digest.update(secret.toByteArray());
        digest.update(exchangeHash);
        // The letter is hashed as a single byte.
        digest.update((byte) letter);
        digest.update(sessionId);
        byte[] key = digest.digest();
        // With SHA-1's 20 bytes and a length of 32, one more round gives 40 bytes, which are cut
        // to 32.
        while (key.length < length) {
            digest.update(secret.toByteArray());
            digest.update(exchangeHash);
            // Each extension hashes the whole key so far, not only the last block.
            digest.update(key);
            byte[] more = digest.digest();
            int size = key.length;
            key = Arrays.copyOf(key, size + more.length);
            System.arraycopy(more, 0, key, size, more.length);
        }
        // This also shortens a hash that is longer than length, for example 16 of 20 bytes.
        return Arrays.copyOf(key, length);
    }

    /**
     * Checks the server's host key with the configured verifier, and its
     * signature of the exchange hash if the configuration asks for it.
     */
    protected void verifyHostKey(byte[] hostKey, byte[] signature) throws IOException {
        TransportConfiguration configuration = transport.getConfiguration();
        KeyFormat format = configuration.getAlgorithmFactory()
                .getKeyFormat(transport.getAlgorithmSuite().getServerHostKeyFormat());
        // When checking is on, the signature is checked before the verifier, so the verifier sees
        // only a key that signed H.
        if (configuration.checkServerKeySignature()
                && !format.verify(signature, exchangeHash, format.parse(hostKey))) {
            throw new TransportException(format.getAlgorithm());
        }
        // The verifier gets the raw key blob with the host and port. A false ends the exchange
        // with the host as the message.
        if (!configuration.getHostKeyVerifier().verify(transport.getHost(), transport.getPort(),
                format.getAlgorithm(), hostKey)) {
            throw new TransportException(transport.getHost());
        }
    }
}
