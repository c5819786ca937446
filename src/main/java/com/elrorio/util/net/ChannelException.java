/*
 * IOException subtype with the usual four constructors, where causes are attached through
 * initCause, plus a static wrap that throws an instance for any Throwable.
 */
package com.elrorio.util.net;

import java.io.IOException;

public class ChannelException extends IOException {

    /**
     * Always throws: a ChannelException passes through unchanged, while any other Throwable,
     * checked or unchecked, becomes the cause of a new instance.
     */
    public static ChannelException wrap(Throwable throwable) throws ChannelException {
        if (!(throwable instanceof ChannelException)) {
            throwable = new ChannelException(throwable);
        }
        throw (ChannelException)throwable;
    }

    public ChannelException() {
    }

    public ChannelException(String message) {
        super(message);
    }

    public ChannelException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }

    /**
     * The cause-only form leaves the message null instead of copying it from the cause.
     */
    public ChannelException(Throwable cause) {
        initCause(cause);
    }
}
