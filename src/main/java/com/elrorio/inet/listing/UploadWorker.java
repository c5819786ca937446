package com.elrorio.inet.listing;

import com.elrorio.util.CharsetCodec;
import com.elrorio.util.FileUtils;
import com.elrorio.util.Flags;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Uploads one share of the files of a local directory, on a session of its
 * own, for the parallel directory upload of {@link FtpClient}. With an
 * intermediate suffix each file goes up under its name plus the suffix and
 * is then renamed.
 */
class UploadWorker extends Thread {

    private final FtpClient client;
    private final String intermediateSuffix;
    private final Vector localPaths;
    private final String remoteDir;
    private final File localDir;
    private final boolean overwrite;
    private volatile boolean running = true;
    private volatile boolean halted = false;
    private volatile AbstractClient session = null;

    UploadWorker(FtpClient outer, FtpClient client, String intermediateSuffix, Vector localPaths, String remoteDir,
                 File localDir, boolean overwrite) {
        this.client = client;
        this.intermediateSuffix = intermediateSuffix;
        this.localPaths = localPaths;
        this.remoteDir = remoteDir;
        this.localDir = localDir;
        this.overwrite = overwrite;
    }

    @Override
    public void run() {
        try {
            // Sets up the session the same way the download worker does.
            session = DownloadWorker.openSession(client);
            for (int i = 0; i < localPaths.size() && !halted; i++) {
                File file = new File(localPaths.elementAt(i).toString());
                // Only regular files are uploaded; directories appear remotely only as parents of
                // files, so empty ones are not created.
                if (file.isFile()) {
                    upload(file);
                }
            }
        } catch (ClientException | IOException e) {
            FtpClient.sessionOf(client).getLogStream().println(e.getMessage());
        } finally {
            if (session != null) {
                session.logout();
            }
            running = false;
        }
    }

    private void upload(File file) throws ClientException, IOException {
        // Starts from remoteDir every time, because the previous file left the session in its own
        // subdirectory.
        session.changeDirectory(remoteDir);
        String parent = FileUtils.getRelativeParent(localDir, file);
        // A null parent, for a file directly in localDir, gives no subdirectories.
        StringTokenizer dirs = new StringTokenizer(parent == null ? "" : parent, File.separator);
        while (dirs.hasMoreTokens()) {
            String dir = dirs.nextToken();
            try {
                // The failure is ignored because the directory may already exist; changeDirectory
                // then fails if it is really missing.
                session.makeDirectory(dir);
            } catch (ClientException ignored) {
            }
            session.changeDirectory(dir);
        }
        String name = file.getName();
        // For example, the suffix ".part" uploads "a.txt" as "a.txt.part" and renames it
        // afterwards.
        String tempName = CharsetCodec.hasText(intermediateSuffix) ? name + intermediateSuffix : name;
        // If the file cannot be opened, FileNotFoundException ends the whole share.
        InputStream in = new FileInputStream(file);
        try {
            session.storeStream(in, tempName, overwrite, 0, file.length(), false);
        } catch (ClientException e) {
            session.getLogStream().println(file + ": " + e.getMessage());
            // A failed upload is logged and skips the rename, leaving any partial temporary file
            // on the server.
            return;
        } finally {
            Flags.closeQuietly(in);
        }
        if (!tempName.equals(name)) {
            try {
                // Removes an old target first; a missing one is fine.
                session.deleteFile(name);
            } catch (ClientException ignored) {
            }
            // A failed rename throws out of upload and ends the whole share.
            session.renameFile(tempName, name);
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
        halted = true;
        cancel();
    }
}
