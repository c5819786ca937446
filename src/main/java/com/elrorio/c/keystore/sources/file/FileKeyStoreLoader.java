/*
 * Reads a KeyStore from a stream with the configured type, the optional provider and the password
 * held by PasswordKeyStoreWriter; writing uses that inherited write. read looks the store up
 * through KeyStores.getKeyStore and then loads it, and read and toString read and update the
 * static flag and Preconditions.state.
 */
package com.elrorio.c.keystore.sources.file;

import com.elrorio.util.Flags;
import com.elrorio.util.Preconditions;
import com.elrorio.util.io.ObjectCodec;
import com.elrorio.c.keystore.KeyStores;
import com.elrorio.c.keystore.sources.PasswordKeyStoreWriter;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

/**
 * Load a key store from a (File) InputStream
 */
public class FileKeyStoreLoader extends PasswordKeyStoreWriter implements ObjectCodec<KeyStore> {

	private final String type;
	private final String provider;

	/**
	 * Type must be non-null and the password must be non-null for the superclass to convert it.
	 */
	public FileKeyStoreLoader(String type, String provider, String password) {
		super(password);
		Preconditions.checkNotNull(type);
		this.type = type;
		//provider == null is ok
		this.provider = provider;
	}

	public KeyStore read(InputStream in) throws IOException {
		boolean current = flag;
		KeyStore keyStore;
		try {
			keyStore = KeyStores.getKeyStore(type, provider);
			// The stream is left open here, so the caller closes it; any lookup or load error
			// becomes an IOException.
			keyStore.load(in, password);
		} catch (Exception e) {
			throw Flags.toIOException(e);
		}
		if (Preconditions.state != 0) {
			// The flag is set to the opposite of its value at entry, and only after a successful
			// load.
			flag = !current;
		}
		return keyStore;
	}

	@Override
	public String toString() {
		boolean current = flag;
		String result = new StringBuilder().append(
			szScramble(""))
			.append(type).append('\'')
		    .append(
				szScramble(""))
		    .append(provider).append('\'')
		    .append(
				szScramble(""))
		    .append(super.toString()).toString();
		if (current) {
			int shared = Preconditions.state;
			shared++;
			Preconditions.state = shared;
		}
		return result;
	}

    /**
     * Same position-keyed XOR scheme, with its own key table.
     */
    private String szScramble(String input) {
	   char[] d = input.toCharArray();
	   for (int i = 0, d_length = d.length; i < d_length; i++) {
		  char ch = d[i];
		  int e = switch (i % 5) {
			 case 0 -> 110;
			 case 1 -> 105;
			 case 2 -> 3;
			 case 3 -> 6;
			 default -> 80;
		  };
		  d[i] = (char) (ch ^ e);
	   }
	   String output = new String(d);
	   return output.intern();
    }

	/** Shared state flag. */
	public static boolean flag;
}
