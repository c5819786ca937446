/*
 * Holds the names an SSL context is built from: a key store type, which stays publicly writable,
 * and the key and trust manager algorithms. Each create method only looks up a new factory or
 * context by name through the JCA getInstance calls, so an unknown name surfaces there as a
 * GeneralSecurityException. The returned factories and context still need their init call before
 * use.
 */
package com.elrorio.util.net.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The key store type and the key and trust manager algorithms an SSL context is built with.
 */
public class SslSettings {
    public String keyStoreType;
    private final String keyManagerAlgorithm;
    private final String trustManagerAlgorithm;

    SslSettings(String keyStoreType, String keyManagerAlgorithm, String trustManagerAlgorithm) {
        this.keyStoreType = keyStoreType;
        this.keyManagerAlgorithm = keyManagerAlgorithm;
        this.trustManagerAlgorithm = trustManagerAlgorithm;
    }

    /**
     * @return the settings of the installed security providers
     */
    public static SslSettings defaults() {
        // Each name comes from the platform's configured default.
        return new SslSettings(KeyStore.getDefaultType(), KeyManagerFactory.getDefaultAlgorithm(), TrustManagerFactory.getDefaultAlgorithm());
    }

    public KeyManagerFactory createKeyManagerFactory() throws GeneralSecurityException {
        return KeyManagerFactory.getInstance(keyManagerAlgorithm);
    }

    public TrustManagerFactory createTrustManagerFactory() throws GeneralSecurityException {
        return TrustManagerFactory.getInstance(trustManagerAlgorithm);
    }

    public SSLContext createSslContext(String protocol) throws GeneralSecurityException {
        return SSLContext.getInstance(protocol);
    }
}
