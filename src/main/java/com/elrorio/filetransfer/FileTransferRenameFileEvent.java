/*
 * Tells listeners a remote file was renamed, keeping the old name, the new name and the directory;
 * accept routes the event to the listener's renameFile method.
 */
package com.elrorio.filetransfer;

/**
 * Fired when a remote file has been renamed.
 */
public class FileTransferRenameFileEvent extends FileTransferEvent {

    private final String from;
    private final String to;
    private final String directory;

    public FileTransferRenameFileEvent(Object source, String from, String to, String directory) {
        super(source);
        this.from = from;
        this.to = to;
        this.directory = directory;
    }

    @Override
    void accept(FileTransferListener listener) {
        listener.renameFile(this);
    }
}
