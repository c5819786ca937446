package com.elrorio.filetransfer;

/**
 * Fired when a response has come from the server.
 */
public class FileTransferResponseEvent extends FileTransferEvent {

    /**
     * Carries only its source; the response itself is not part of the event.
     */
    public FileTransferResponseEvent(Object source) {
        super(source);
    }

    @Override
    void accept(FileTransferListener listener) {
        listener.responseReceived(this);
    }
}
