package com.elrorio.c.keystore.sources;

import com.elrorio.util.Flags;
import com.elrorio.util.io.ObjectWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;

/**
 * Store key stores using a password kept on the instance.
 */
public class PasswordKeyStoreWriter implements ObjectWriter<KeyStore> {

	protected final char[] password;

	/** Shared state counter. */
	public static int state;

	public PasswordKeyStoreWriter(String password) {
		this.password = password.toCharArray();
	}

	/** Writes the key store protected with the password */
	public void write(KeyStore keyStore, OutputStream out) throws IOException {
		try {
			keyStore.store(out, password);
		} catch (Exception e) {
			throw Flags.toIOException(e);
		}
	}
}
