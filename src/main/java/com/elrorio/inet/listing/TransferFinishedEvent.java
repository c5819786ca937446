package com.elrorio.inet.listing;

import java.util.EventObject;

/**
 * A copy of a file from the source session (the event source) to a target session has finished.
 */
public class TransferFinishedEvent extends EventObject {

    private final AbstractClient target;
    private final String name;

    /**
     * source is the session copied from and target the session copied to; name identifies the
     * file.
     */
    public TransferFinishedEvent(AbstractClient source, AbstractClient target, String name) {
        super(source);
        this.target = target;
        this.name = name;
    }

    public AbstractClient getTarget() {
        return target;
    }

    public String getName() {
        return name;
    }
}
