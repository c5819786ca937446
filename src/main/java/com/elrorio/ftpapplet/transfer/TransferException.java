/*
 * Checked exception thrown by the factories, mostly wrapping the underlying failure as cause; the
 * four constructors pass message and cause straight to Exception.
 */
package com.elrorio.ftpapplet.transfer;

public class TransferException extends Exception {
    public TransferException() {
    }

    public TransferException(String message) {
        super(message);
    }

    public TransferException(String message, Throwable cause) {
        super(message, cause);
    }

    public TransferException(Throwable cause) {
        super(cause);
    }
}
