/*
 * Tells listeners a remote directory or bucket was deleted, keeping its name and the directory the
 * session is in; accept routes the event to deleteDir.
 */
package com.elrorio.filetransfer;

/**
 * Fired when a remote directory has been deleted.
 */
public class FileTransferDeleteDirEvent extends FileTransferEvent {

    private final String name;
    private final String directory;

    public FileTransferDeleteDirEvent(Object source, String name, String directory) {
        super(source);
        this.name = name;
        this.directory = directory;
    }

    @Override
    void accept(FileTransferListener listener) {
        listener.deleteDir(this);
    }
}
