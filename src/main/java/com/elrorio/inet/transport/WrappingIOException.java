/*
 * IOException subtype that can carry any Throwable as its cause; the static wrap throws one for
 * any failure it is given.
 */
package com.elrorio.inet.transport;

import java.io.IOException;

public class WrappingIOException extends IOException {

    /**
     * Never returns normally: a WrappingIOException is rethrown as is, so it is not wrapped twice,
     * and anything else becomes the cause of a new one. The return type lets a caller write throw
     * wrap(e).
     */
    public static WrappingIOException wrap(Throwable throwable) throws WrappingIOException {
        if (!(throwable instanceof WrappingIOException)) {
            throwable = new WrappingIOException(throwable);
        }
        throw (WrappingIOException)throwable;
    }

    public WrappingIOException() {
    }

    public WrappingIOException(String message) {
        super(message);
    }

    public WrappingIOException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }

    /**
     * The message stays null; only the cause is set.
     */
    public WrappingIOException(Throwable cause) {
        initCause(cause);
    }

}
