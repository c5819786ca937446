/*
 * Runs the client's half of a Diffie-Hellman exchange. The constructor picks the private x and
 * computes e. performExchange sends e, waits for the server's reply, then calls
 * computeSharedSecret, computeExchangeHash and verifyHostKey in that order, because each step
 * reads the field the one before it set. K and H end up in the inherited fields, where deriveKey
 * in the base class reads them later.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexDhInit;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexDhReply;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Diffie-Hellman key exchange with SHA-1 over the Oakley group 2 (RFC 4253,
 * section 8): the client sends e = g^x mod p, the server answers with f and
 * its signed exchange hash, and K = f^x mod p.
 */
public class DHKeyExchange extends KeyExchange {

    /**
     * The prime modulus for every modPow in this class; computeSharedSecret also checks the peer's
     * f against it.
     */
    private static final BigInteger P = new BigInteger(
            "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A0879"
            + "8E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B"
            + "0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381FFFFFFFFFFFFFFFF", 16);
    private static final BigInteger G = BigInteger.valueOf(2);

    /**
     * The private exponent; it is used only to compute e and K and is never exposed.
     */
    private final BigInteger x;
    private final BigInteger e;

    public DHKeyExchange(Transport transport) {
        super(transport);
        // 1 < x < q, q = (p - 1) / 2
        x = new BigInteger(P.bitLength() - 2, new SecureRandom()).add(G);
        e = G.modPow(x, P);
    }

    /**
     * e = g^x mod p.
     */
    public BigInteger getPublicValue() {
        return e;
    }

    /**
     * Computes K = f^x mod p from the peer's f, which must lie in [2, p-2].
     */
    public BigInteger computeSharedSecret(BigInteger f) throws TransportException {
        // Rejects f of 0 or 1 and anything from p - 1 upward. For f = 1, K would be 1 whatever x
        // is; the exception message carries f in hex.
        if (f.compareTo(BigInteger.ONE) <= 0 || f.compareTo(P.subtract(BigInteger.ONE)) >= 0) {
            throw new TransportException(f.toString(16));
        }
        // Kept in the inherited field, which computeExchangeHash and deriveKey read later.
        sharedSecret = f.modPow(x, P);
        return sharedSecret;
    }

    public void performExchange() throws IOException {
        // Registering type 31 before sending e lets the reply be decoded as an SshMsgKexDhReply
        // when it arrives.
        transport.registerMessage(SshMsgKexDhReply.TYPE, SshMsgKexDhReply.class);
        transport.sendMessage(new SshMsgKexDhInit(e));
        Message message;
        // Skips null results from receiveMessage and takes the first non-null message; any message
        // other than the reply aborts the exchange.
        while ((message = transport.receiveMessage()) == null) {
        }
        if (!(message instanceof SshMsgKexDhReply)) {
            throw new TransportException(String.valueOf(message));
        }
        SshMsgKexDhReply reply = (SshMsgKexDhReply) message;
        // K must be set before the hash, which ends with K, and the hash must exist before
        // verifyHostKey, which checks the signature over it.
        computeSharedSecret(reply.getF());
        computeExchangeHash(transport.getClientVersion(), transport.getServerVersion(),
                transport.getAlgorithmSuite().getClientInitMsg().getPayload(),
                transport.getAlgorithmSuite().getServerInitMsg().getPayload(), reply.getHostKey(), reply.getF());
        verifyHostKey(reply.getHostKey(), reply.getSignature());
    }

    /**
     * H = HASH(V_C || V_S || I_C || I_S || K_S || e || f || K), each as an SSH string or mpint.
     */
    public byte[] computeExchangeHash(String clientVersion, String serverVersion, byte[] clientInit,
            byte[] serverInit, byte[] hostKey, BigInteger f) throws IOException {
        // Each part is length-prefixed, so the concatenation can be split only one way; the order
        // must match what the server signs, or the signature check fails.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SshString.writeValue(clientVersion.getBytes(StandardCharsets.UTF_8), out);
        SshString.writeValue(serverVersion.getBytes(StandardCharsets.UTF_8), out);
        SshString.writeValue(clientInit, out);
        SshString.writeValue(serverInit, out);
        SshString.writeValue(hostKey, out);
        // e comes from this object, f from the argument and K from the field, so
        // computeSharedSecret has to run first or K is not yet set.
        SshMpint.writeValue(e, out);
        SshMpint.writeValue(f, out);
        SshMpint.writeValue(sharedSecret, out);
        exchangeHash = createDigest().digest(out.toByteArray());
        return exchangeHash;
    }

    /**
     * deriveKey in the base class also uses this, so keys are derived with the same SHA-1 as the
     * exchange hash; a missing provider surfaces as a TransportException.
     */
    protected MessageDigest createDigest() throws TransportException {
        try {
            return MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException ex) {
            throw new TransportException(ex);
        }
    }
}
