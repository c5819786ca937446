/*
 * Checked exception that each Decryptor method declares; besides the usual message and cause
 * constructors, it carries a public static boolean field, enabled.
 */
package com.elrorio.pgp;

/**
 * Exception thrown during cryptographic operations
 */
public class CryptoException extends Exception {
    public static boolean enabled;

    public CryptoException() {
        super();
    }

    public CryptoException(String message) {
        super(message);
    }
    
    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public CryptoException(Throwable cause) {
        super(cause);
    }
}
