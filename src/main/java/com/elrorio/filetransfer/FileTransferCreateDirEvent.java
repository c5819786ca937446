/*
 * Tells listeners a remote directory was created, keeping its name and the directory it was made
 * in; accept routes the event to the listener's createDir method.
 */
package com.elrorio.filetransfer;

/**
 * Fired when a remote directory has been created.
 */
public class FileTransferCreateDirEvent extends FileTransferEvent {

    private final String name;
    private final String directory;

    public FileTransferCreateDirEvent(Object source, String name, String directory) {
        super(source);
        this.name = name;
        this.directory = directory;
    }

    @Override
    void accept(FileTransferListener listener) {
        listener.createDir(this);
    }
}
