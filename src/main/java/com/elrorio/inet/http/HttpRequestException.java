package com.elrorio.inet.http;

/**
 * Thrown when an HTTP request cannot be built, sent or answered.
 */
public class HttpRequestException extends Exception {

    public HttpRequestException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying error as the cause.
     */
    public HttpRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
