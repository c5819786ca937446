/*
 * Tells listeners the remote working directory has changed and carries the new path; accept routes
 * it to changeDir, as every event kind routes itself to its own listener method.
 */
package com.elrorio.filetransfer;

/**
 * Fired when the remote working directory changes.
 */
public class FileTransferChangeDirEvent extends FileTransferEvent {

    private final String directory;

    public FileTransferChangeDirEvent(Object source, String directory) {
        super(source);
        this.directory = directory;
    }

    @Override
    void accept(FileTransferListener listener) {
        listener.changeDir(this);
    }
}
