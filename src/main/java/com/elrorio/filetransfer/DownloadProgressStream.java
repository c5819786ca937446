/*
 * Passes a download's bytes through to the local output. Each time at least bufferSize more bytes
 * have gone by since the last report, it dispatches a progress event with direction 1. The event's
 * byte count is the resume offset plus the bytes written so far.
 */
package com.elrorio.filetransfer;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes what a download receives and tells the client's listeners how far it has got,
 * once every buffer's worth of bytes.
 */
class DownloadProgressStream extends FilterOutputStream
{
    private final FileTransferClient client;
    private final String filename;
    private final String directory;
    private final String localPath;
    private final long offset;
    private final long size;
    private final int bufferSize;
    private long transferred;
    private long reported;

    DownloadProgressStream(FileTransferClient client, OutputStream out, String filename, String directory, String localPath, long offset, long size, int bufferSize, SyntheticMarker marker)
    {
        super(out);
        this.client = client;
        this.filename = filename;
        this.directory = directory;
        this.localPath = localPath;
        this.offset = offset;
        this.size = size;
        this.bufferSize = bufferSize;
    }

    @Override
    public void write(int b) throws IOException
    {
        out.write(b);

        moved(1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        out.write(b, off, len);

        moved(len);
    }

    private void moved(int n)
    {
        transferred += n;

        // Example: with bufferSize 8192 and writes of 4096 bytes, a report goes out after every
        // second write, at offset+8192, then offset+16384. A bufferSize of zero or less reports on
        // every write.
        if (transferred - reported < bufferSize)
            return;

        reported = transferred;

        FileTransferClient.dispatchEvent(client, new FileTransferProgressEvent(client, filename, directory, localPath, 1, offset + transferred, size));
    }
}
