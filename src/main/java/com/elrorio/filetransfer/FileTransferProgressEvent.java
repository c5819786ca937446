package com.elrorio.filetransfer;

/**
 * Fired while a file moves, with its direction and the bytes moved so far out of the file's size.
 */
public class FileTransferProgressEvent extends FileTransferEvent {

    private final String name;
    private final String directory;
    private final String localPath;
    private final int direction;
    private final long bytes;
    private final long size;

    /**
     * @param direction 0 for an upload, 1 for a download
     */
    public FileTransferProgressEvent(Object source, String name, String directory, String localPath, int direction, long bytes, long size) {
        // For downloads the bytes count from the file's start, offset included. Resuming at 1000
        // and then receiving 500 more gives 1500. The direction is passed through as given, with
        // no check that it is 0 or 1.
        super(source);
        this.name = name;
        this.directory = directory;
        this.localPath = localPath;
        this.direction = direction;
        this.bytes = bytes;
        this.size = size;
    }

    public long getBytes() {
        return bytes;
    }

    public int getDirection() {
        return direction;
    }

    @Override
    void accept(FileTransferListener listener) {
        listener.progress(this);
    }
}
