/*
 * Checks a detached OpenPGP signature against data, using keys from one public key ring.
 * extractSignature parses the signature bytes, opening compressed data if present, and prepares
 * the first signature with the key whose ID it names. verify then streams each data byte into that
 * signature and checks it. A normal return means the check passed; a mismatch or any error
 * surfaces as an IOException.
 */
package com.elrorio.pgp.impl;

import com.elrorio.pgp.Verifier;
import com.elrorio.util.Flags;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

/**
 * Default PGP signature verifier implementation.
 * <p/>
 * Required properties are the public key ring used to verify signatures.
 */
public class PgpSignatureVerifier implements Verifier {

    private final PGPPublicKeyRing keyRing;
    /**
     * Decoded once at class load; entry 0 goes to initVerify along with the public key, and entry
     * 1 is the message for a failed check.
     */
    private static final String[] TEXTS;

    static {
        TEXTS = new String[]{decode(""), decode("")};
    }

    public PgpSignatureVerifier(PGPPublicKeyRing keyRing) {
        Preconditions.checkNotNull(keyRing);
        this.keyRing = keyRing;
    }

    /**
     * The mismatch IOException thrown inside the try is itself caught below and passed through
     * Flags.toIOException like any other failure.
     */
    public void verify(InputStream inputStream, byte[] signature) throws IOException {
        try {
            PGPSignature pgpSignature = extractSignature(signature);
            int ch;
            // Bytes must arrive exactly as they were signed; the input stream is read to its end
            // but not closed here.
            while((ch = inputStream.read())>=0) {
                pgpSignature.update((byte) ch);
            }
            if (!pgpSignature.verify()) {
                throw new IOException(TEXTS[1]);
            }
        } catch (Exception ex) {
            throw Flags.toIOException(ex);
        }
    }

    public void verify(byte[] data, byte[] signature) throws IOException {
        verify(new ByteArrayInputStream(data), signature);
    }

    protected PGPSignature extractSignature(byte[] signature) throws Exception {

        // getDecoderStream accepts both ASCII-armored and binary input, so signatures from either
        // encodeSignature mode can be parsed.
        PGPObjectFactory objectFactory = new PGPObjectFactory(PGPUtil.getDecoderStream(new ByteArrayInputStream(signature)));
        Object o = objectFactory.nextObject();

        PGPSignatureList signatureList;
        // A compressed packet is opened and the first object inside it is read; if either path
        // yields something other than a signature list, the cast throws and verify reports it as
        // an IOException.
        if (o instanceof PGPCompressedData) {
            PGPCompressedData compressedData = (PGPCompressedData) o;
            objectFactory = new PGPObjectFactory(compressedData.getDataStream());
            signatureList = (PGPSignatureList) objectFactory.nextObject();
        } else {
            signatureList = (PGPSignatureList) o;
        }

        // Only the first signature in the list is used, and its key ID selects the verifying key
        // from the ring.
        PGPSignature pgpSignature = signatureList.get(0);
        pgpSignature.initVerify(keyRing.getPublicKey(pgpSignature.getKeyID()), TEXTS[0]);
        return pgpSignature;
    }

    // Reverses the character masking applied to embedded string constants.
    private static String decode(String encoded) {
        // XORs each character with a mask chosen by its position modulo 5, repeating every five
        // characters, then interns the result.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 67;
                    break;
                case 1:
                    mask = 26;
                    break;
                case 2:
                    mask = 114;
                    break;
                case 3:
                    mask = 75;
                    break;
                default:
                    mask = 63;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
