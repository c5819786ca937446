/*
 * Exception for failures when switching a connection to or from TLS. Causes are attached with
 * initCause, so the cause-only form keeps a null message.
 */
package com.elrorio.inet.transport;

import java.io.IOException;

public class UpgradeException extends IOException {

    public UpgradeException() {
    }

    public UpgradeException(String message) {
        super(message);
    }

    public UpgradeException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }

    public UpgradeException(Throwable cause) {
        initCause(cause);
    }
}
