/*
 * Checked exception thrown by Encryptor operations; PgpEncryptor wraps any failure from its
 * encryption pipeline in one of these.
 */
package com.elrorio.pgp;

public class EncryptionException extends Exception {
    public EncryptionException() {
        super();
    }

    public EncryptionException(String message) {
        super(message);
    }
    
    public EncryptionException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public EncryptionException(Throwable cause) {
        super(cause);
    }
}
