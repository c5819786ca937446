/*
 * Tells listeners a download has ended. It keeps the remote name and directory, the local path,
 * the bytes moved, a time in milliseconds and whether the download was cancelled. accept routes
 * the event to the listener's download method.
 */
package com.elrorio.filetransfer;

/**
 * Fired when a download has ended.
 */
public class FileTransferDownloadEvent extends FileTransferEvent {

    private final String name;
    private final String directory;
    private final String localPath;
    private final long bytes;
    private final long millis;
    private final boolean cancelled;

    public FileTransferDownloadEvent(Object source, String name, String directory, String localPath, long bytes, long millis, boolean cancelled) {
        super(source);
        this.name = name;
        this.directory = directory;
        this.localPath = localPath;
        this.bytes = bytes;
        this.millis = millis;
        this.cancelled = cancelled;
    }

    @Override
    void accept(FileTransferListener listener) {
        listener.download(this);
    }
}
