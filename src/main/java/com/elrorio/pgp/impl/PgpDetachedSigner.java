/*
 * Produces a detached OpenPGP signature over a byte stream with one private key. process builds a
 * fresh signature generator, feeds it every byte of the input, then encodes the finished signature
 * as binary or ASCII-armored packet bytes; the byte-array overload wraps its input and takes the
 * same path. The key, the two algorithm tags and the optional signer user ID are fixed at
 * construction and only read by each call. Each call gets its own generator, so one instance can
 * sign many inputs in turn.
 */
package com.elrorio.pgp.impl;

import com.elrorio.pgp.Processor;
import com.elrorio.util.Flags;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.BCPGOutputStream;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;

/**
 * Signs data and returns the signature separately from the data.
 */
public class PgpDetachedSigner implements Processor {

    private final PGPPrivateKey privateKey;
    private final int keyAlgorithm;
    private final int hashAlgorithm;
    private final String userId;
    /**
     * Decoded once at class load and passed as the third constructor argument of the
     * PGPSignatureGenerator built in createGenerator.
     */
    private static final String TEXT;

    static {
        TEXT = decode("");
    }

    /**
     * privateKey must be non-null, while userId may be null, in which case no signer user ID
     * subpacket is added; the two algorithm ints are OpenPGP tags and are not checked here.
     */
    public PgpDetachedSigner(PGPPrivateKey privateKey, int keyAlgorithm, int hashAlgorithm, String userId) {
        Preconditions.checkNotNull(privateKey);
        this.privateKey = privateKey;
        this.keyAlgorithm = keyAlgorithm;
        this.hashAlgorithm = hashAlgorithm;
        this.userId = userId;
    }

    /**
     * A failure while building, feeding or encoding, including an IOException from reading the
     * input, surfaces as an IOException; the input stream is read to its end but is not closed
     * here.
     */
    public byte[] process(InputStream data, boolean armor) throws IOException {
        try {
            PGPSignatureGenerator signatureGenerator = createGenerator();
            feedStream(data, signatureGenerator);
            return encodeSignature(signatureGenerator, armor);
        } catch (Exception ex) {
            throw new IOException();
        }
    }

    public byte[] process(byte[] data, boolean armor) throws IOException {
        return process(new ByteArrayInputStream(data), armor);
    }

    protected PGPSignatureGenerator createGenerator() throws NoSuchAlgorithmException, NoSuchProviderException, PGPException {
        // BINARY_DOCUMENT hashes the bytes exactly as given, with no line-ending conversion, so a
        // verifier must be fed the identical bytes.
        PGPSignatureGenerator signatureGenerator = new PGPSignatureGenerator(keyAlgorithm, hashAlgorithm, TEXT);
        signatureGenerator.initSign(PGPSignature.BINARY_DOCUMENT, privateKey);
        if (userId != null) {
            PGPSignatureSubpacketGenerator subpacketGenerator = new PGPSignatureSubpacketGenerator();
            // The user ID goes into the hashed area, so it is covered by the signature; the false
            // argument marks the subpacket as not critical.
            subpacketGenerator.setSignerUserID(false, userId);
            signatureGenerator.setHashedSubpackets(subpacketGenerator.generate());
        }
        return signatureGenerator;
    }

    protected void feedStream(InputStream inputStream, PGPSignatureGenerator signatureGenerator) throws IOException, SignatureException {
        int ch;
        // Reads one byte at a time until read returns -1; the cast keeps the low eight bits, so a
        // read value of 255 reaches the generator as byte -1.
        while ((ch = inputStream.read()) != -1) {
            signatureGenerator.update((byte) ch);
        }
    }

    protected byte[] encodeSignature(PGPSignatureGenerator signatureGenerator, boolean includeArmor) throws Exception {
        ByteArrayOutputStream signature = new ByteArrayOutputStream();
        // With includeArmor the packet passes through ArmoredOutputStream and comes out as text;
        // otherwise the raw binary packet bytes are returned.
        BCPGOutputStream outputStream = new BCPGOutputStream(includeArmor?new ArmoredOutputStream(signature):signature);
        signatureGenerator.generate().encode(outputStream);
        // The bytes are copied out only after the stream has gone to Flags.close; an
        // ArmoredOutputStream writes its footer when it is closed, so copying earlier could yield
        // incomplete armor.
        Flags.close(outputStream);
        return signature.toByteArray();
    }

    // Reverses the character masking applied to embedded string constants.
    private static String decode(String encoded) {
        // Each character is XORed with a mask picked by its position modulo 5, so the masks repeat
        // every five characters; XOR undoes itself, and the result is interned.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 97;
                    break;
                case 1:
                    mask = 4;
                    break;
                case 2:
                    mask = 108;
                    break;
                case 3:
                    mask = 107;
                    break;
                default:
                    mask = 48;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
