/*
 * Downloads a list of remote paths on a thread of its own: run opens a separate session with the
 * shared session's settings, copies each path to the matching file under the local directory, then
 * logs out. cancel aborts only the current transfer, halt also stops the loop, and isRunning turns
 * false once run ends.
 */
package com.elrorio.inet.listing;

import com.elrorio.inet.sync.RemoteFolder;
import com.elrorio.util.Flags;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Downloads one share of the files of a remote directory, on a session of
 * its own, for the parallel directory download of {@link FtpClient}.
 */
class DownloadWorker extends Thread {

    private final FtpClient client;
    private final Vector remotePaths;
    private final boolean overwrite;
    private final String remoteDir;
    private final File localDir;
    private volatile boolean running = true;
    private volatile boolean halted = false;
    /**
     * Written by run on the worker thread and read by cancel from other threads; until openSession
     * returns it is null and cancel aborts nothing.
     */
    private volatile AbstractClient session = null;

    DownloadWorker(FtpClient outer, FtpClient client, Vector remotePaths, boolean overwrite, String remoteDir,
                   File localDir) {
        this.client = client;
        this.remotePaths = remotePaths;
        this.overwrite = overwrite;
        this.remoteDir = remoteDir;
        this.localDir = localDir;
    }

    @Override
    public void run() {
        try {
            session = openSession(client);
            for (int i = 0; i < remotePaths.size() && !halted; i++) {
                String remotePath = remotePaths.elementAt(i).toString();
                // Paths under remoteDir keep the part after it: "/pub/a/b.txt" with remoteDir
                // "/pub" gives "/a/b.txt", placed under localDir; other paths are used whole.
                String relativePath = remotePath.startsWith(remoteDir) ? remotePath.substring(remoteDir.length())
                        : remotePath;
                File file = new File(localDir, relativePath);
                if (!overwrite && file.exists()) {
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    session.retrieveStream(out, remotePath, 0);
                } catch (ClientException e) {
                    session.getLogStream().println(remotePath + ": " + e.getMessage());
                } finally {
                    Flags.closeQuietly(out);
                }
            }
        } catch (ClientException | IOException e) {
            // Errors opening the session or a local file end the whole share and are logged on the
            // shared session, as this worker's may be null.
            FtpClient.sessionOf(client).getLogStream().println(e.getMessage());
        } finally {
            if (session != null) {
                session.logout();
            }
            // Cleared after logout, so isRunning stays true until the session is closed.
            running = false;
        }
    }

    boolean isRunning() {
        return running;
    }

    /**
     * Stops the file in progress; the worker goes on with the next one.
     */
    void cancel() {
        if (session != null) {
            session.abort();
        }
    }

    /**
     * Stops the file in progress and the rest of the share.
     */
    void halt() {
        // Set before the abort so the loop, which checks it before each path, takes no further
        // path.
        halted = true;
        cancel();
    }

    /**
     * Opens and logs in a session with the settings of the client's session.
     */
    static AbstractClient openSession(FtpClient client) throws ClientException {
        AbstractClient shared = FtpClient.sessionOf(client);
        AbstractClient session = new RemoteFolder();
        session.setHost(shared.getHost());
        session.setPort(shared.getPort());
        session.setUser(shared.getUser());
        session.setPassword(shared.getPassword());
        session.setAccount(shared.getAccount());
        session.setSecure(shared.isSecure());
        session.setMode(shared.getMode());
        session.setPassiveMode(shared.isPassiveMode());
        session.setCharset(shared.getCharset());
        session.setFileTypeCode(shared.getFileTypeCode());
        session.connect();
        return session;
    }
}
