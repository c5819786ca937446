package com.elrorio.util.net.ssl;

/**
 * Thrown when an SSL context cannot be built.
 */
public class SslContextException extends Exception {

    /**
     * Wraps the error raised while the context was being built.
     */
    public SslContextException(Throwable cause) {
        super(cause);
    }
}
