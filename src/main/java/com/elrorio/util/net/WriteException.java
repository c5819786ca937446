package com.elrorio.util.net;

/**
 * Thrown when a write to a connection fails.
 */
public class WriteException extends ChannelException {

    /**
     * Wraps the error raised by the failed write.
     */
    public WriteException(Throwable cause) {
        super(cause);
    }
}
