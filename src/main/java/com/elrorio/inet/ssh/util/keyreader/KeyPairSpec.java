/*
 * Holds a JCA algorithm name with matching public and private key specs. On demand, it turns them
 * into a KeyPair through the KeyFactory for that algorithm.
 */
package com.elrorio.inet.ssh.util.keyreader;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.spec.KeySpec;

/**
 * The public and private key specifications read from a key file.
 */
public class KeyPairSpec {

    private final String algorithm;
    private final KeySpec publicKeySpec;
    private final KeySpec privateKeySpec;

    /**
     * @param algorithm the JCA key algorithm
     */
    public KeyPairSpec(String algorithm, KeySpec publicKeySpec, KeySpec privateKeySpec) {
        this.algorithm = algorithm;
        this.publicKeySpec = publicKeySpec;
        this.privateKeySpec = privateKeySpec;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public KeySpec getPublicKeySpec() {
        return publicKeySpec;
    }

    public KeySpec getPrivateKeySpec() {
        return privateKeySpec;
    }

    public KeyPair createKeyPair() throws GeneralSecurityException {
        // Throws NoSuchAlgorithmException, a GeneralSecurityException, when no installed provider
        // supports the algorithm.
        KeyFactory factory = KeyFactory.getInstance(algorithm);
        // Each call makes new key objects; InvalidKeySpecException is thrown if either spec does
        // not suit the factory's algorithm.
        return new KeyPair(factory.generatePublic(publicKeySpec), factory.generatePrivate(privateKeySpec));
    }
}
