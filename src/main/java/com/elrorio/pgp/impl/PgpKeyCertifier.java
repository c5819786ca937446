/*
 * Certifies a public key with this holder's private key. convertKey takes the key's first user ID,
 * makes a positive certification signature binding that ID to the key, and returns the key with
 * the certification attached. The private key and its algorithm tag are fixed at construction. A
 * fresh generator is built for each conversion and always hashes with SHA-256.
 */
package com.elrorio.pgp.impl;

import com.elrorio.pgp.ConversionException;
import com.elrorio.pgp.KeyConverter;
import com.elrorio.util.Preconditions;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketVector;

public class PgpKeyCertifier implements KeyConverter {

    private final PGPPrivateKey privateKey;
    private final int keyAlgorithm;
    /**
     * Decoded once at class load and passed as the third constructor argument of the signature
     * generator.
     */
    private static final String TEXT;

    static {
        TEXT = decode("");
    }

    /**
     * privateKey must be non-null; PgpEngineFactory derives keyAlgorithm from that key's algorithm
     * name.
     */
    public PgpKeyCertifier(PGPPrivateKey privateKey, int keyAlgorithm) {
        Preconditions.checkNotNull(privateKey);
        this.privateKey = privateKey;
        this.keyAlgorithm = keyAlgorithm;
    }

    public PGPPublicKey convertKey(PGPPublicKey publicKey) throws ConversionException {
        try {
            // Only the first user ID is certified; a key with no user IDs makes next throw, and
            // that, like any other failure here, is wrapped in ConversionException.
            String userId = publicKey.getUserIDs().next().toString();
            PGPSignature certification = createGenerator().generateCertification(userId, publicKey);
            // addCertification returns a new key object that carries the signature, so the caller
            // must use the returned key.
            return PGPPublicKey.addCertification(publicKey, userId, certification);
        } catch (Exception ex) {
            throw new ConversionException(ex);
        }
    }

    private PGPSignatureGenerator createGenerator() throws Exception {
        PGPSignatureGenerator signatureGenerator = new PGPSignatureGenerator(keyAlgorithm, HashAlgorithmTags.SHA256, TEXT);
        signatureGenerator.initSign(PGPSignature.POSITIVE_CERTIFICATION, privateKey);
        signatureGenerator.setHashedSubpackets(createSubpackets());
        return signatureGenerator;
    }

    private PGPSignatureSubpacketVector createSubpackets() {
        // Produces an empty vector, so no hashed subpackets are set explicitly on the
        // certification.
        return new PGPSignatureSubpacketGenerator().generate();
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
                    mask = 16;
                    break;
                case 1:
                    mask = 74;
                    break;
                case 2:
                    mask = 115;
                    break;
                case 3:
                    mask = 16;
                    break;
                default:
                    mask = 29;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
    
}
