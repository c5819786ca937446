package com.elrorio.util.net.ssl;

import com.elrorio.io.stream.FileResource;
import com.elrorio.util.Preconditions;

import java.security.KeyStore;

/**
 * Reads the SSL settings that fit a key store file: the defaults, with the
 * type of the key store.
 */
public class KeyStoreReader {
    private final FileResource resource;

    public KeyStoreReader(FileResource resource) {
        Preconditions.checkNotNull(resource);
        this.resource = resource;
    }

    public boolean isAvailable() {
        // Only readability is checked; whether the file is a key store shows only in readSettings.
        return resource.canRead();
    }

    public SslSettings readSettings() throws Exception {
        SslSettings settings = SslSettings.defaults();
        // KeyStore detects the type from the file's contents; no password is given, and only the
        // type is kept.
        settings.keyStoreType = KeyStore.getInstance(resource.getFile(), (char[]) null).getType();
        return settings;
    }
}
