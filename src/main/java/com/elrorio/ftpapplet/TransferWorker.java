package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferEntry;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.ftpapplet.table.AddResult;
import com.elrorio.ftpapplet.table.DebugLog;
import com.elrorio.ftpapplet.table.LocalTransferTask;
import com.elrorio.ftpapplet.table.RemoteTransferTask;
import com.elrorio.ftpapplet.table.TextAreaPrintStream;
import com.elrorio.ftpapplet.table.Transfer;

import java.io.File;
import java.util.Vector;

/**
 * Puts its share of the files of an upload or a download into the transfer
 * table and runs them one after another through its queue.
 */
public class TransferWorker extends Thread {

    private FtpController controller;

    /**
     * Holds File objects when uploading and FileTransferEntry objects when downloading; run()
     * casts by the upload flag.
     */
    private Vector files;

    private Vector listed;

    private boolean upload;

    private boolean resume;

    private long delay = 0;

    private boolean running = true;

    private LocalTransferQueue queue;

    /**
     * A worker that downloads.
     *
     * @param controller the application
     * @param files      the remote entries (FileTransferEntry) to download
     * @param listed     the files of the local folder
     */
    public TransferWorker(FtpController controller, Vector files, Vector listed) {
        this.controller = controller;
        this.files = files;
        this.listed = listed;
        // A download worker keeps upload and resume false. createDownload casts the queue to
        // RemoteTransferQueue, so this queue type must stay.
        queue = new RemoteTransferQueue();
    }

    /**
     * A worker that uploads.
     *
     * @param files      the local files (File) to upload
     * @param listed     the entries (FileTransferEntry) of the remote folder
     * @param controller the application
     * @param resume     whether a file partly on the server goes on from
     *                   where it stopped
     */
    public TransferWorker(Vector files, Vector listed, FtpController controller, boolean resume) {
        this.controller = controller;
        this.files = files;
        this.listed = listed;
        this.resume = resume;
        upload = true;
        // resume is only set here, so only uploads can go on from a partial file.
        queue = new LocalTransferQueue();
    }

    /**
     * @param delay the milliseconds to wait before each file
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        try {
            FileTransfer session = controller.getTransfer();
            // The remote folder is read once. Every file of the batch uses it even if the session
            // moves elsewhere later.
            String remoteDirectory = session.getCurrentDirectory();
            for (int i = 0; i < files.size(); i++) {
                // The delay also comes before the first file.
                if (delay > 0) {
                    Thread.sleep(delay);
                }
                // a folder goes through the session's own folder upload or download
                if (upload && ((File) files.get(i)).isDirectory()) {
                    session.uploadWithModeAndSize((File) files.get(i), 0, true, remoteDirectory, resume ? 1 : 0);
                    continue;
                }
                if (!upload && ((FileTransferEntry) files.get(i)).isDirectory()) {
                    session.setPermissionsWithMask(((FileTransferEntry) files.get(i)).getName(), 0, true, 0);
                    continue;
                }
                Transfer transfer = upload
                        ? createUpload((File) files.get(i), remoteDirectory)
                        : createDownload((FileTransferEntry) files.get(i), session.getLocalDirectory(), remoteDirectory);
                // Only transfers the table says should start are set running; the others stay
                // queued.
                AddResult added = controller.getTransferPanel().addTransfer(transfer);
                if (added.shouldStart()) {
                    transfer.setRunning(true);
                }
            }
            // Polls every 100 ms, so isRunning() stays true until the queue has no more work.
            while (queue.isBusy()) {
                Thread.sleep(100);
            }
        } catch (FileTransferException e) {
            // A session error ends the whole batch. Files after it are not queued, and the message
            // goes to the log.
            controller.getTransferPanel().log(e.getMessage());
        } catch (InterruptedException e) {
        } finally {
            // Cleared on every way out, including an interrupt.
            running = false;
        }
    }

    /**
     * Without resume, the remote side is a new empty entry of size 0. With resume, a non-folder
     * entry of the listing with exactly the same name (case counts) replaces it, and the last such
     * match wins.
     */
    private Transfer createUpload(File file, String remoteDirectory) {
        RemoteLocation location = new RemoteLocation();
        location.setFile(file);
        location.setPath(remoteDirectory);
        LocalTransferTask transfer = new LocalTransferTask(location, false, createConsole(), controller, queue);
        FileTransferEntry remote = new FileTransferEntry(file.getName(), remoteDirectory, false, false, 0L, null, true, true);
        for (int i = 0; resume && i < listed.size(); i++) {
            FileTransferEntry entry = (FileTransferEntry) listed.get(i);
            if (!entry.isDirectory() && entry.getName().equals(file.getName())) {
                remote = entry;
            }
        }
        transfer.setRemote(remote);
        return transfer;
    }

    /**
     * The local target is the entry's name inside the local folder. The task's entry carries that
     * absolute local path with the remote size and time.
     */
    private Transfer createDownload(FileTransferEntry entry, File localDirectory, String remoteDirectory) {
        File file = new File(localDirectory, entry.getName());
        FileTransferEntry remote = new FileTransferEntry(entry.getName(), file.getAbsolutePath(), false, false,
                entry.getSize(), entry.getLastModified(), true, true);
        RemoteTransferTask transfer = new RemoteTransferTask(remote, createConsole(), controller,
                (RemoteTransferQueue) queue, false);
        RemoteLocation location = new RemoteLocation();
        location.setFile(file);
        location.setPath(remoteDirectory);
        transfer.setSource(location);
        return transfer;
    }

    private TextAreaPrintStream createConsole() {
        // With debug on, each transfer logs to its own temporary file.
        return controller.getSettingsModel().isDebug() ? new DebugLog() : new TextAreaPrintStream();
    }
}
