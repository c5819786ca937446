package com.elrorio.util.net;

/**
 * Thrown when a read on a connection times out.
 */
public class ReadTimeoutException extends ChannelException {

    /**
     * Wraps the error that the timed-out read raised.
     */
    public ReadTimeoutException(Throwable cause) {
        super(cause);
    }
}
