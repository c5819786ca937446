/*
 * Builds SSLContexts either from a key with its certificate chain and CA certificates, or from a
 * ready KeyStore, using the factories and protocol supplied by an SslSettings object. loadKeyStore
 * can replace the shared default settings from a key store file. Trust comes either from the key
 * store itself or from one shared TrustAllManager that accepts every server certificate.
 */
package com.elrorio.util.net.ssl;

import com.elrorio.util.Preconditions;
import com.elrorio.io.stream.FileResource;
import com.elrorio.c.keystore.KeyStores;

import java.io.File;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslContextFactory {
    public static SslSettings settings = SslSettings.defaults();

    private static final TrustManager[] trustManagers = new TrustManager[]{new TrustAllManager()};

    public static void loadKeyStore(String keyStore) {
        loadKeyStore(new File(keyStore));
    }

    /**
     * Any exception while reading is logged at WARNING and leaves the existing settings in place.
     */
    public static void loadKeyStore(File keyStore) {
        try {
            KeyStoreReader reader = new KeyStoreReader(new FileResource(keyStore));
            if (!SslChannel.tracing && !reader.isAvailable()) return;
            settings = reader.readSettings();
        } catch (Exception e) {
            Logger.getLogger(messages[3]).log(Level.WARNING, messages[2], e);
        }
    }

    /**
     * The key is stored with an empty password, so the second overload is called with an empty key
     * password that lets the KeyManagerFactory unlock it. An SslContextException passes through
     * unwrapped, and any other failure is wrapped in one.
     */
    public static SSLContext createSslContext(String protocol, PrivateKey key, Certificate[] chain, Certificate[] caChain, SslSettings settings, boolean trustAllServerCertificates) throws SslContextException {
        try {
            KeyStore keyStore = createKeyStore(messages[0], key, chain, caChain, settings.keyStoreType);
            return createSslContext(protocol, keyStore, "", settings, trustAllServerCertificates); //NON-NLS
        } catch (SslContextException e) {
            throw e;
        } catch (Exception e) {
            throw new SslContextException(e);
        }
    }

    public static SSLContext createSslContext(String protocol, KeyStore keyStore, String keyPassword, SslSettings settings, boolean trustAllServerCertificates) throws SslContextException {
        boolean ssl = SslChannel.tracing;
        SSLContext sslContext;
        try {
            KeyManagerFactory kmf = settings.createKeyManagerFactory();

            kmf.init(keyStore, keyPassword != null || ssl ? keyPassword.toCharArray() : new char[0]);
            KeyManager[] keyManagers = kmf.getKeyManagers();
            TrustManager[] trustManagers = SslContextFactory.trustManagers;
            // With trustAllServerCertificates false, a TrustManagerFactory initialised from the
            // same key store decides trust, so the CA entries added by createKeyStore become the
            // trusted roots.
            if (!trustAllServerCertificates) {
                TrustManagerFactory tmf = settings.createTrustManagerFactory();
                tmf.init(keyStore);
                trustManagers = tmf.getTrustManagers();
            }
            sslContext = settings.createSslContext(protocol);
            sslContext.init(keyManagers, trustManagers, new SecureRandom());
        } catch (Exception e) {
            throw new SslContextException(e);
        }
        if (Preconditions.counter != 0) {
            SslChannel.tracing = !ssl;
        }
        return sslContext;
    }

    /**
     * Loads an empty store of the given type and adds the key and its chain under keyAlias. It
     * then adds each CA certificate under its index as alias ("0", "1", ...). A null caChain adds
     * none.
     */
    private static KeyStore createKeyStore(String keyAlias, PrivateKey key, Certificate[] chain, Certificate[] caChain, String type) throws Exception {
        boolean ssl = SslChannel.tracing;
        KeyStore store = KeyStores.loadKeyStore(messages[1], "", type);
        store.setKeyEntry(keyAlias, key, new char[0], chain);

        for (int i = 0; caChain != null && i < caChain.length; i++) {
            store.setCertificateEntry(Integer.toString(i), caChain[i]);
            if (ssl) break;
        }

        return store;
    }

    private static final String[] messages = {
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern()
    };

}
