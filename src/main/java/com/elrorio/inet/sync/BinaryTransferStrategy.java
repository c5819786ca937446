/*
 * Copies a stream through a buffer of the session's size until end of input or cancellation. It
 * fires progress events to the session's listeners at each progress interval, and once more after
 * the flush. It returns the bytes copied in this call; offset only shifts the reported position,
 * so a resumed transfer shows its absolute progress.
 */
package com.elrorio.inet.sync;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.elrorio.inet.listing.ClientException;
import com.elrorio.inet.listing.ItemInfo;

/**
 * Copies the bytes unchanged, with a progress event every progress interval
 * and one at the end.
 */
class BinaryTransferStrategy extends TransferStrategy {

    private final RemoteFolder session;

    BinaryTransferStrategy(RemoteFolder session) {
        super(session, 2);
        this.session = session;
    }

    @Override
    public long transfer(InputStream in, OutputStream out, String path, int direction, long totalSize, long offset)
            throws ClientException {
        byte[] buffer = new byte[session.getBufferSize()];
        long counter = 0;
        // The byte count at which the next progress event fires.
        long mark = RemoteFolder.getProgressInterval(session);
        try {
            int n;
            // Cancellation is checked before each read; a cancelled copy still flushes, fires the
            // final event and returns its partial count.
            while (!RemoteFolder.isCancelled(session) && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                counter += n;
                if (counter >= mark && session.hasListeners()) {
                    session.fireProgress(new ItemInfo(session, path, RemoteFolder.getCurrentPath(session), direction,
                            counter + offset, n, totalSize));
                    // For example, with an interval of 1000 and reads of 600, events fire at 1200
                    // (next mark 2200) and 2400 (next mark 3400).
                    mark = counter + RemoteFolder.getProgressInterval(session);
                }
            }
            out.flush();
            // The closing event reports a chunk of 0 and is fired without the hasListeners check.
            session.fireProgress(new ItemInfo(session, path, RemoteFolder.getCurrentPath(session), direction,
                    counter + offset, 0, totalSize));
        } catch (IOException e) {
            // Read and write failures alike surface as ClientException, keeping the IOException as
            // cause.
            throw new ClientException(e.getMessage(), e);
        }
        return counter;
    }
}
