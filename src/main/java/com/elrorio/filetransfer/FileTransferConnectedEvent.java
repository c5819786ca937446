package com.elrorio.filetransfer;

/**
 * Fired when the session has connected to its host.
 */
public class FileTransferConnectedEvent extends FileTransferEvent {

    private final String host;

    /**
     * host is the host the session connected to, as given by its source.
     */
    public FileTransferConnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    @Override
    void accept(FileTransferListener listener) {
        listener.connected(this);
    }
}
