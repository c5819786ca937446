package com.elrorio.inet.sync;

import java.io.InputStream;
import java.io.OutputStream;

import com.elrorio.inet.listing.ClientException;

/**
 * Copies the bytes of a transfer between a data connection and a local
 * stream, in one of the session's modes: 0 auto, 1 ascii, 2 binary.
 */
abstract class TransferStrategy {

    /**
     * Neither argument is stored here; a subclass that needs the session or mode keeps its own.
     * Mode uses the session's codes: 0 auto, 1 ascii, 2 binary.
     */
    TransferStrategy(RemoteFolder session, int mode) {
    }

    /**
     * Copies the input to the output.
     *
     * @param in        the source
     * @param out       the target
     * @param path      the remote file, for the progress events
     * @param direction 0 for an upload, 1 for a download
     * @param totalSize the size of the whole file, 0 when unknown
     * @param offset    the position the transfer starts from
     * @return the number of bytes written
     * @throws ClientException if reading or writing fails
     */
    public abstract long transfer(InputStream in, OutputStream out, String path, int direction, long totalSize,
                                  long offset) throws ClientException;
}
