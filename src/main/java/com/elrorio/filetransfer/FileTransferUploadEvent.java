/*
 * Tells listeners an upload has ended, keeping the remote name and directory, the local path, the
 * bytes sent and a time in milliseconds. Unlike the download event, it has no cancelled flag.
 * accept routes it to upload.
 */
package com.elrorio.filetransfer;

/**
 * Fired when an upload has ended.
 */
public class FileTransferUploadEvent extends FileTransferEvent {

    private final String name;
    private final String directory;
    private final String localPath;
    private final long bytes;
    private final long millis;

    public FileTransferUploadEvent(Object source, String name, String directory, String localPath, long bytes, long millis) {
        super(source);
        this.name = name;
        this.directory = directory;
        this.localPath = localPath;
        this.bytes = bytes;
        this.millis = millis;
    }

    @Override
    void accept(FileTransferListener listener) {
        listener.upload(this);
    }
}
