package com.elrorio.inet.http;

import java.util.EventListener;

/**
 * Listens to the connection, progress and end of the requests of a
 * {@link TransferClient}.
 */
public interface TransferListener extends EventListener {

    /**
     * The connection to the server is up.
     */
    void onStatus(StatusEvent e);

    /**
     * Bytes were sent or received.
     */
    void onProgress(ProgressEvent e);

    /**
     * The connection is closed.
     */
    void onMessage(MessageEvent e);
}
