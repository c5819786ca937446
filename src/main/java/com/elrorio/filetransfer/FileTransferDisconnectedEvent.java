package com.elrorio.filetransfer;

/**
 * Fired when the session has disconnected from its host.
 */
public class FileTransferDisconnectedEvent extends FileTransferEvent {

    private final String host;

    /**
     * host is the host the session was connected to before this event.
     */
    public FileTransferDisconnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    @Override
    void accept(FileTransferListener listener) {
        listener.disconnected(this);
    }
}
