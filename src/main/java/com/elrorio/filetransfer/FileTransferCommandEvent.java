package com.elrorio.filetransfer;

/**
 * Fired when a command has been sent to the server.
 */
public class FileTransferCommandEvent extends FileTransferEvent {

    /**
     * Carries only its source; the command itself is not part of the event.
     */
    public FileTransferCommandEvent(Object source) {
        super(source);
    }

    @Override
    void accept(FileTransferListener listener) {
        listener.commandSent(this);
    }
}
