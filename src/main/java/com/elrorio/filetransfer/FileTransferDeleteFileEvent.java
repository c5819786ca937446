/*
 * Tells listeners a remote file was deleted, keeping its name and the directory it was in; accept
 * routes the event to the listener's deleteFile method.
 */
package com.elrorio.filetransfer;

/**
 * Fired when a remote file has been deleted.
 */
public class FileTransferDeleteFileEvent extends FileTransferEvent {

    private final String name;
    private final String directory;

    public FileTransferDeleteFileEvent(Object source, String name, String directory) {
        super(source);
        this.name = name;
        this.directory = directory;
    }

    @Override
    void accept(FileTransferListener listener) {
        listener.deleteFile(this);
    }
}
