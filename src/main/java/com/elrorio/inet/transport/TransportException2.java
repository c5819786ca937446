/*
 * IOException subtype whose cause-taking constructors attach the cause with initCause, so an
 * instance built from a cause alone has a null message rather than the cause's text.
 */
package com.elrorio.inet.transport;

import java.io.IOException;

public class TransportException2 extends IOException {

    public TransportException2() {
    }

    public TransportException2(String message) {
        super(message);
    }

    public TransportException2(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }

    public TransportException2(Throwable cause) {
        initCause(cause);
    }
}
