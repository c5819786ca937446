/*
 * Turns the progress the transfer engine reports on one transfer into FileTransferProgressEvents
 * for the client's listeners. Each monitor holds the fixed facts of a single transfer (names,
 * direction, resume offset and full size), and onProgress adds the offset to the engine's byte
 * count before it dispatches.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.transfer.Channel2;
import com.elrorio.inet.transfer.ProgressListener;

/**
 * Hands the progress the transfer engine reports on to the client's listeners.
 */
class TransferMonitor implements ProgressListener
{
    private final FileTransferClient client;
    private final String filename;
    private final String directory;
    private final String localPath;
    /**
     * Passed on unchanged into each event.
     */
    private final int direction;
    private final long offset;
    private final long size;

    /**
     * @param direction 0 for an upload, 1 for a download
     */
    TransferMonitor(FileTransferClient client, String filename, String directory, String localPath, int direction, long offset, long size)
    {
        this.client = client;
        this.filename = filename;
        this.directory = directory;
        this.localPath = localPath;
        this.direction = direction;
        this.offset = offset;
        this.size = size;
    }

    @Override
    public void onProgress(Channel2 channel, long bytes)
    {
        // The offset is added so a resumed transfer counts from the start of the file: offset 1000
        // and 500 bytes give 1500.
        FileTransferClient.dispatchEvent(client, new FileTransferProgressEvent(client, filename, directory, localPath, direction, offset + bytes, size));
    }
}
