package com.elrorio.inet.mime;

/**
 * Thrown when a header or a MIME message is malformed or cannot be encoded.
 */
public class HeaderException extends Exception {

    public HeaderException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause so the caller can inspect it.
     */
    public HeaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
