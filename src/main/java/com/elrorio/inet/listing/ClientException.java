package com.elrorio.inet.listing;

/**
 * Checked exception that a file-transfer session throws when an operation
 * fails; the wrapped cause keeps the underlying error.
 */
public class ClientException extends Exception {

    public ClientException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying error as the cause, for callers to inspect.
     */
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
