/*
 * Wraps the local file an upload reads, counts the bytes each read returns and dispatches a
 * FileTransferProgressEvent with direction 0 once at least bufferSize bytes have passed since the
 * last event. The reported position includes the resume offset. A final run of fewer than
 * bufferSize bytes is not reported by this stream.
 */
package com.elrorio.filetransfer;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the file an upload sends and tells the client's listeners how far it has got,
 * once every buffer's worth of bytes.
 */
class UploadProgressStream extends FilterInputStream
{
    private final FileTransferClient client;
    private final String filename;
    private final String directory;
    private final String localPath;
    private final long offset;
    private final long size;
    private final int bufferSize;
    /**
     * Bytes read through this stream so far, not counting the offset.
     */
    private long transferred;
    /**
     * The value of transferred at the last event, or 0 before the first.
     */
    private long reported;

    UploadProgressStream(FileTransferClient client, InputStream in, String filename, String directory, String localPath, long offset, long size, int bufferSize, SyntheticMarker marker)
    {
        super(in);
        this.client = client;
        this.filename = filename;
        this.directory = directory;
        this.localPath = localPath;
        this.offset = offset;
        this.size = size;
        this.bufferSize = bufferSize;
    }

    @Override
    public int read() throws IOException
    {
        int b = in.read();

        // End of stream (-1) is not counted.
        if (b >= 0)
            moved(1);

        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        int n = in.read(b, off, len);

        if (n > 0)
            moved(n);

        return n;
    }

    private void moved(int n)
    {
        transferred += n;

        // With bufferSize 4096 and reads of 1000 bytes, nothing is sent at 4000, an event goes out
        // at 5000 and the next at 10000. A bufferSize of 0 or less sends an event on every read.
        if (transferred - reported < bufferSize)
            return;

        reported = transferred;

        FileTransferClient.dispatchEvent(client, new FileTransferProgressEvent(client, filename, directory, localPath, 0, offset + transferred, size));
    }
}
