package com.elrorio.c.keystore;

/**
 * Thrown when a key store cannot be created, read or listed.
 */
public class KeyStoreAccessException extends Exception {

	/**
	 * Wraps the failure that stopped the key store from being used.
	 */
	public KeyStoreAccessException(Throwable cause) {
		super(cause);
	}
}
