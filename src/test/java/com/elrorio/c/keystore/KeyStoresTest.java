/*
 * Writes a PKCS12 key store holding one AES key through a KeyStoreFallback into a temporary file,
 * then reads it back and checks its alias and key length. The fallback gets a loader with the
 * wrong password ahead of the right one, and the read still succeeds. The failure cases are a
 * missing file, a fallback whose only loader has the wrong password, and a wrong password given to
 * readKeyStoreFile.
 */
package com.elrorio.c.keystore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.c.keystore.sources.KeyStoreFallback;
import com.elrorio.c.keystore.sources.file.FileKeyStoreLoader;
import com.elrorio.io.stream.FileResource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyStoresTest {

    @TempDir
    Path dir;

    @Test
    void storesAndLoadsKeyStoresThroughFallbackLoaders() throws Exception {
        KeyStore keyStore = KeyStores.loadKeyStore("PKCS12", "secret", null);
        // Sixteen key bytes, which come back as 16 encoded bytes after the round trip.
        keyStore.setKeyEntry("key", new SecretKeySpec(new byte[16], "AES"), "secret".toCharArray(), null);

        File file = dir.resolve("keys.p12").toFile();
        FileKeyStoreLoader wrongPassword = new FileKeyStoreLoader("PKCS12", null, "wrong");
        FileKeyStoreLoader loader = new FileKeyStoreLoader("PKCS12", null, "secret");
        KeyStoreFallback store = new KeyStoreFallback(new FileResource(file), "secret", wrongPassword, loader);
        store.write(keyStore);
        assertTrue(store.isReadable());

        KeyStore read = store.read();
        assertArrayEquals(new String[] {"key"}, KeyStores.listAliases(read));
        assertEquals(16, read.getKey("key", "secret".toCharArray()).getEncoded().length);
        // The one stored key also comes back as exactly one entry through readKeyStoreFile.
        assertEquals(1, KeyStores.readKeyStoreFile(file, "secret", "PKCS12", "").size());

        assertThrows(IOException.class, () -> store.withSource(new FileResource(dir.resolve("none").toFile())).read());
        assertThrows(IOException.class, () -> new KeyStoreFallback(new FileResource(file), "secret", wrongPassword).read());
        assertThrows(KeyStoreAccessException.class, () -> KeyStores.readKeyStoreFile(file, "wrong", "PKCS12", null));
        // the default key store type is a blank hidden string: loading by file alone stops there
        assertThrows(KeyStoreAccessException.class, () -> KeyStores.loadKeyStoreFile(file, "secret"));
    }
}
