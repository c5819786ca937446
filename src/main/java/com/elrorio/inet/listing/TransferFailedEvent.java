package com.elrorio.inet.listing;

import java.util.EventObject;

/**
 * A copy of a file from the source session (the event source) to a target session has failed.
 */
public class TransferFailedEvent extends EventObject {

    private final AbstractClient target;
    private final String name;
    private final Exception exception;

    /**
     * source is the session copied from and target the session copied to; exception holds the
     * reason the copy failed.
     */
    public TransferFailedEvent(AbstractClient source, AbstractClient target, String name, Exception exception) {
        super(source);
        this.target = target;
        this.name = name;
        this.exception = exception;
    }

    public AbstractClient getTarget() {
        return target;
    }

    public String getName() {
        return name;
    }

    public Exception getException() {
        return exception;
    }
}
