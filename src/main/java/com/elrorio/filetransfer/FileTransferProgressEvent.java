package com.elrorio.filetransfer;

/**
 * Fired while a file moves, with the bytes moved so far out of the file's size.
 */
public class FileTransferProgressEvent extends FileTransferEvent {

    private final String name;
    private final String directory;
    private final String localPath;
    private final long bytes;
    private final long size;

    public FileTransferProgressEvent(Object source, String name, String directory, String localPath, long bytes, long size) {
        super(source);
        this.name = name;
        this.directory = directory;
        this.localPath = localPath;
        this.bytes = bytes;
        this.size = size;
    }

    public long getBytes() {
        return bytes;
    }

    @Override
    void accept(FileTransferListener listener) {
        listener.progress(this);
    }
}
