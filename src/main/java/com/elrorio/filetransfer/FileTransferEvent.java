package com.elrorio.filetransfer;

import java.util.EventObject;

/**
 * Event of a {@link FileTransfer} session; each kind hands itself to its own listener method.
 */
public abstract class FileTransferEvent extends EventObject {

    public static boolean controlFlag;

    protected FileTransferEvent(Object source) {
        super(source);
    }

    /**
     * Each subclass calls the one listener method for its own kind, so dispatching needs no type
     * checks.
     */
    abstract void accept(FileTransferListener listener);
}
