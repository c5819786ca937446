package com.elrorio.inet.sync;

/**
 * Sends the retrieve command of a server-to-server copy to the source side
 * on its own thread and reports a failure to the synchronizer; the target
 * side is served by {@link CommandThread}.
 */
class ForwardSyncThread extends Thread {

    private final FolderSynchronizer synchronizer;
    private final RemoteFolder source;
    private final RemoteFolder target;
    private final String path;

    ForwardSyncThread(FolderSynchronizer synchronizer, RemoteFolder source, RemoteFolder target, String path) {
        this.synchronizer = synchronizer;
        this.source = source;
        this.target = target;
        this.path = path;
    }

    @Override
    public void run() {
        // The reply read after RETR is the one that ends the transfer, so this thread waits until
        // the source has sent the whole file. A failure in either step is reported to the
        // synchronizer and not thrown.
        try {
            source.sendCommand("RETR " + path);
            source.readResponse();
        } catch (Exception ex) {
            synchronizer.fireTransferFailed(source, target, path, ex);
        }
    }
}
