package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/**
 * A public key algorithm of SSH (RFC 4253, section 6.6): its key blob and
 * its signature blob, each a string holding the algorithm's name and then its data.
 */
public abstract class KeyFormat {

    private final String algorithm;
    private final String signatureAlgorithm;

    /**
     * @param algorithm the SSH name that begins its blobs
     * @param signatureAlgorithm the JCA name of its signature
     */
    protected KeyFormat(String algorithm, String signatureAlgorithm) {
        this.algorithm = algorithm;
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Returns the key blob of the key.
     */
    public abstract byte[] format(PublicKey key) throws IOException;

    /**
     * Returns the key that a key blob holds.
     */
    public abstract PublicKey parse(byte[] blob) throws IOException;

    /**
     * Returns the signature blob of the data.
     */
    public byte[] sign(byte[] data, PrivateKey key) throws IOException {
        // GeneralSecurityException is wrapped in TransportException, so callers handle only
        // IOException.
        try {
            // A new Signature is created on each call, so no state is shared between calls.
            Signature signature = Signature.getInstance(signatureAlgorithm);
            signature.initSign(key);
            signature.update(data);
            ByteArrayOutputStream out = startBlob();
            // The raw signature follows the algorithm name as an SSH string.
            SshString.writeValue(signature.sign(), out);
            return out.toByteArray();
        } catch (GeneralSecurityException e) {
            throw new TransportException(e);
        }
    }

    /**
     * Tells whether the signature blob signs the data with the key.
     */
    public boolean verify(byte[] signatureBlob, byte[] data, PublicKey key) throws IOException {
        try {
            Signature signature = Signature.getInstance(signatureAlgorithm);
            signature.initVerify(key);
            signature.update(data);
            // openBlob refuses a signature blob made by another algorithm before the bytes are
            // checked.
            return signature.verify(SshString.readValue(openBlob(signatureBlob)));
        } catch (GeneralSecurityException e) {
            throw new TransportException(e);
        }
    }

    /**
     * Starts a blob with the algorithm's name.
     */
    protected ByteArrayOutputStream startBlob() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The name is written in US-ASCII, the same charset openBlob uses to read it.
        SshString.writeValue(algorithm.getBytes(StandardCharsets.US_ASCII), out);
        return out;
    }

    /**
     * Reads a blob's algorithm name and returns the stream on its data.
     */
    protected InputStream openBlob(byte[] blob) throws IOException {
        InputStream in = new ByteArrayInputStream(blob);
        String name = SshString.readValue(in, StandardCharsets.US_ASCII.name());
        // A blob of any other algorithm is refused, with its name as the message.
        if (!name.equals(algorithm)) {
            throw new TransportException(name);
        }
        return in;
    }
}
