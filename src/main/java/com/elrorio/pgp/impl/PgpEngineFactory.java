/*
 * Builds the PGP engines from Bouncy Castle keys, handing each the symmetric cipher tag and hash
 * tag chosen at construction. For engines that sign or certify, keyAlgorithmId first turns the
 * private key's algorithm name into an OpenPGP public-key algorithm tag. Loading the class
 * registers the Bouncy Castle security provider, so it is installed before any engine made here
 * can run. The factory holds no other state, so one instance can serve many calls.
 */
package com.elrorio.pgp.impl;

import com.elrorio.pgp.Decryptor;
import com.elrorio.pgp.Encryptor;
import com.elrorio.pgp.KeyConverter;
import com.elrorio.pgp.PgpFactory;
import com.elrorio.pgp.PgpFactoryException;
import com.elrorio.pgp.Processor;
import com.elrorio.pgp.Verifier;

import java.security.Security;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * Default factory for PGP engines delegating to the Java engine implementations.
 */
public class PgpEngineFactory implements PgpFactory {

    /**
     * Decoded once at class load; keyAlgorithmId matches names against entries 0 to 2 and uses
     * entry 3 as its error message prefix.
     */
    private static final String[] TEXTS;

    static {
        TEXTS = new String[]{decode(""), decode(""), decode(""), decode("")};
        // Security.addProvider does not add a second copy when a provider with the same name is
        // already installed; it returns -1 instead.
        Security.addProvider(new BouncyCastleProvider());
    }
    
    private final int cipherAlgorithm;
    private final int hashAlgorithm;

    public PgpEngineFactory(int cipherAlgorithm, int hashAlgorithm) {
        this.cipherAlgorithm = cipherAlgorithm;
        this.hashAlgorithm = hashAlgorithm;
    }

    /**
     * Defaults to CAST5 for the symmetric cipher and SHA-1 for signature hashing.
     */
    public PgpEngineFactory() {
        this(SymmetricKeyAlgorithmTags.CAST5, HashAlgorithmTags.SHA1);
    }

    public Encryptor createEncryptor(
            PGPPublicKey publicKey, PGPPrivateKey privateKey,
            String userId,
            boolean integrityCheck, 
            boolean includeCompression, 
            boolean armored) {

        // privateKey may be null here; the key algorithm tag is then passed as 0, and getAlgorithm
        // is never called.
        return new PgpEncryptor(
                publicKey,
                cipherAlgorithm,
                privateKey,
                privateKey!=null? keyAlgorithmId(privateKey.getKey().getAlgorithm()):0,
                hashAlgorithm,
                userId,
                integrityCheck,
                includeCompression,
                armored);
    }

    public Decryptor createDecryptor(PGPSecretKeyRing secretRing, char[] passPhrase, PGPPublicKeyRing publicKeyRing) {
        return new PgpDecryptor(secretRing, passPhrase, publicKeyRing);
    }

    public Processor createProcessor(PGPPrivateKey privateKey, String userId) {
        // Unlike createEncryptor, this dereferences privateKey directly, so a null key fails here.
        return new PgpDetachedSigner(privateKey, keyAlgorithmId(privateKey.getKey().getAlgorithm()), hashAlgorithm, userId);
    }

    public Verifier createVerifier(PGPPublicKeyRing publicKeyRing) {
        return new PgpSignatureVerifier(publicKeyRing);
    }

    public KeyConverter createKeyConverter(PGPPrivateKey privateKey) throws PgpFactoryException {
        // The factory's hashAlgorithm is not passed on; the certifier fixes its own hash.
        return new PgpKeyCertifier(privateKey, keyAlgorithmId(privateKey.getKey().getAlgorithm()));
    }

    private int keyAlgorithmId(String algorithm) {
        // The name is compared case-insensitively with entry 2, then 0, then 1; the first match
        // picks RSA_GENERAL, DSA or ELGAMAL_ENCRYPT. Any other name throws
        // IllegalArgumentException with entry 3 followed by that name, so the initial 0 is never
        // returned.
        int algorithmId = 0;

        if (algorithm.equalsIgnoreCase(TEXTS[2])) {
            algorithmId = PGPPublicKey.RSA_GENERAL;
        } else if (algorithm.equalsIgnoreCase(TEXTS[0])) {
            algorithmId = PGPPublicKey.DSA;
        } else if (algorithm.equalsIgnoreCase(TEXTS[1])) {
            algorithmId = PGPPublicKey.ELGAMAL_ENCRYPT;
        } else {
            throw new IllegalArgumentException(TEXTS[3] + algorithm);
        }

        return algorithmId;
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
                    mask = 35;
                    break;
                case 1:
                    mask = 65;
                    break;
                case 2:
                    mask = 85;
                    break;
                case 3:
                    mask = 58;
                    break;
                default:
                    mask = 38;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
