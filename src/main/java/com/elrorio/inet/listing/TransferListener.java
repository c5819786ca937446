package com.elrorio.inet.listing;

import java.util.EventListener;

/**
 * Listener for the copies of files between two sessions.
 */
public interface TransferListener extends EventListener {

    void transferStarted(TransferStartedEvent event);

    void transferFinished(TransferFinishedEvent event);

    /**
     * The event carries the exception that stopped the copy.
     */
    void transferFailed(TransferFailedEvent event);
}
