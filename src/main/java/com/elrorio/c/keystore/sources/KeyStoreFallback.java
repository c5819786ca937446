/*
 * A KeyStore store over one StreamSource and a fixed password. read tries each ObjectReader in
 * turn, opening a fresh input stream per attempt through loadWith, and returns the first store
 * that loads. write saves with the same password to the source's output stream, and withSource
 * builds a copy with the same password and loaders on another source. PasswordKeyStoreWriter.state
 * and Preconditions.state are read and updated along the way.
 */
package com.elrorio.c.keystore.sources;

import com.elrorio.util.Flags;
import com.elrorio.util.Preconditions;
import com.elrorio.util.io.ObjectReader;
import com.elrorio.util.io.ObjectStore;
import com.elrorio.util.io.StreamSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.Arrays;

public class KeyStoreFallback implements ObjectStore<KeyStore> {

	private final ObjectReader<KeyStore>[] loaders;
	private final StreamSource source;
	private final String password;

	/**
	 * Source and password must be non-null; the loaders array is kept as passed.
	 */
	public KeyStoreFallback(StreamSource source, String password, ObjectReader<KeyStore>... loaders) {
		Preconditions.checkNotNull(source);
		this.source = source;
		Preconditions.checkNotNull(password);
		this.password = password;
		this.loaders = loaders;
	}

	public boolean isReadable() {
		return source.isReadable();
	}

	public boolean isWritable() {
		return source.isWritable();
	}

	public void write(KeyStore keyStore) throws IOException {
		OutputStream out = source.openOutputStream();
		try {
			keyStore.store(out, password.toCharArray());
		} catch (Exception e) {
			// Any failure from KeyStore.store is converted to an IOException, and the stream is
			// closed in finally either way.
			throw Flags.toIOException(e);
		} finally {
			Flags.closeQuietly(out);
		}
	}

	public KeyStore read() throws IOException {
		int current = PasswordKeyStoreWriter.state;
		// Each loader gets its own stream, so an attempt that failed part way does not leave the
		// next loader reading from the middle.
		for (ObjectReader<KeyStore> loader : loaders) {
			KeyStore keyStore;
			try {
				keyStore = loadWith(loader);
			} catch (Exception ignore) {
				// A failed loader is skipped while the counter snapshot is zero; a nonzero
				// snapshot ends the loop at the first failure.
				if (current != 0) {
					break;
				}
				continue;
			}
			if (Preconditions.state != 0) {
				current++;
				PasswordKeyStoreWriter.state = current;
			}
			return keyStore;
		}
		// Reached when loaders is empty or no loader returned a store.
		throw new IOException(szScramble(""));
	}

	public ObjectStore<KeyStore> withSource(StreamSource source) {
		return new KeyStoreFallback(source, password, loaders);
	}

	@Override
	public String toString() {
		int current = PasswordKeyStoreWriter.state;
		// The text joins scrambled literals with the source and the loaders list, and ends with a
		// closing brace.
		String result = (new StringBuilder(
				szScramble(""))).append(source).append(
				szScramble("")).append(
				szScramble(""))
				.append(Arrays.asList(loaders))
				.append('}').toString();
		if (current != 0) {
			int shared = Preconditions.state;
			shared++;
			Preconditions.state = shared;
		}
		return result;
	}

	/**
	 * The stream is closed even when the loader throws, and the exception goes up to read.
	 */
	private KeyStore loadWith(ObjectReader<KeyStore> loader) throws Exception {
		InputStream in = source.openInputStream();
		try {
			return loader.read(in);
		} finally {
			Flags.closeQuietly(in);
		}
	}

    /**
     * The same position-keyed XOR as in KeyStores, with another key table.
     */
    private String szScramble(String input) {
	   char[] d = input.toCharArray();
	   for (int i = 0, d_length = d.length; i < d_length; i++) {
		  char ch = d[i];
		  int e = switch (i % 5) {
			 case 0 -> 97;
			 case 1 -> 122;
			 case 2 -> 4;
			 case 3 -> 7;
			 default -> 30;
		  };
		  d[i] = (char) (ch ^ e);
	   }
	   String output = new String(d);
	   return output.intern();
    }

}
