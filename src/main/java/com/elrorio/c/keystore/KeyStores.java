/*
 * Static helpers that get a java.security.KeyStore and then initialise it empty, fill it from a
 * stream or fill it from a file, plus one that lists its aliases; checked failures come back
 * wrapped in KeyStoreAccessException. getKeyStore picks the lookup, loadKeyStore and readKeyStore
 * call it and then load, and readKeyStoreFile opens the file and hands the stream to readKeyStore.
 * readKeyStore and readKeyStoreFile read and update the static counters of this class and of
 * Preconditions after a successful load.
 */
package com.elrorio.c.keystore;

import com.elrorio.util.CharsetCodec;
import com.elrorio.util.Flags;
import com.elrorio.util.Preconditions;
import com.elrorio.util.iter.EnumerationIterator;
import com.elrorio.util.iter.Iterables;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;

public class KeyStores {

	/** Shared state counter. */
	public static int state;

	private KeyStores() {
	}

	public static KeyStore getKeyStore(String type, String provider) throws KeyStoreException, NoSuchProviderException {
		String name = provider;
		// With state zero, a provider that passes isNotEmpty selects the two-argument lookup, and
		// otherwise the lookup goes by type alone.
		if (state == 0) {
			if (CharsetCodec.isNotEmpty(name)) {
				return KeyStore.getInstance(type, provider);
			}
			name = type;
		}
		return KeyStore.getInstance(name);
	}

	public static KeyStore loadKeyStore(String type, String password, String provider) throws KeyStoreAccessException {
		try {
			KeyStore keyStore = getKeyStore(type, provider);
			// A null stream makes KeyStore.load initialise an empty store; a null password fails
			// here and is wrapped like any other error.
			keyStore.load(null, password.toCharArray());
			return keyStore;
		} catch (Exception e) {
			throw new KeyStoreAccessException(e);
		}
	}

	public static KeyStore readKeyStore(InputStream in, String password, String type, String provider) throws KeyStoreAccessException {
		// The counter is read before loading and written only after a successful load, so a failed
		// load leaves it unchanged.
		int current = KeyStores.state;
		KeyStore keyStore;
		try {
			keyStore = getKeyStore(type, provider);
			keyStore.load(in, password.toCharArray());
		} catch (Exception e) {
			throw new KeyStoreAccessException(e);
		}
		if (Preconditions.state != 0) {
			current++;
			KeyStores.state = current;
		}
		return keyStore;
	}

	public static KeyStore readKeyStoreFile(File file, String password, String type, String provider) throws KeyStoreAccessException {
		// The snapshot is taken before readKeyStore, which may itself change KeyStores.state.
		int current = KeyStores.state;
		FileInputStream fis = null;
		KeyStore keyStore;
		try {
			fis = new FileInputStream(file);
			keyStore = readKeyStore(fis, password, type, provider);
		} catch (IOException e) {
			throw new KeyStoreAccessException(e);
		} finally {
			// Closing in finally releases the file whether the load succeeded or threw.
			Flags.closeQuietly(fis);
		}
		if (current != 0) {
			int shared = Preconditions.state;
			shared++;
			Preconditions.state = shared;
		}
		return keyStore;
	}

	public static KeyStore loadKeyStoreFile(File file, String password) throws KeyStoreAccessException {
		// The null provider sends getKeyStore, when its state is zero, to the lookup by
		// defaultType alone.
		return readKeyStoreFile(file, password, defaultType, null);
	}

	public static String[] listAliases(KeyStore keyStore) throws KeyStoreAccessException {
		try {
			return Iterables.toArray(EnumerationIterator.from(keyStore.aliases()), String.class);
		} catch (Exception e) {
			throw new KeyStoreAccessException(e);
		}
	}

	private final static String defaultType = szScramble("");

	/**
	 * Each char is XORed with a key picked by its index mod 5, for example index 7 gives 7 % 5 = 2
	 * and key 23; running the result through again restores the input.
	 */
	private static String szScramble(String input) {
		char[] d = input.toCharArray();
		for (int i = 0, d_length = d.length; i < d_length; i++) {
			char ch = d[i];
			int e = switch (i % 5) {
				case 0 -> 13;
				case 1 -> 41;
				case 2 -> 23;
				case 3 -> 102;
				default -> 85;
			};
			d[i] = (char) (ch ^ e);
		}
		String output = new String(d);
		return output.intern();
	}

}
