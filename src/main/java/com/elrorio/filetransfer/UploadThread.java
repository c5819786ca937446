/*
 * Uploads a list of local file paths on a background thread through its own WebDavFileTransfer,
 * built from a source transfer's credentials, host, port, timeout and SSL context. For each path,
 * run first returns to the working directory. It then creates or enters the file's parent
 * directory, taken relative to the parent transfer's base directory, and uploads the path if it is
 * a regular file. cancel stops the loop before the next path. Any failure ends the run and is kept
 * in error, and running turns false only after reset has been attempted.
 */
package com.elrorio.filetransfer;

import com.elrorio.util.CharsetCodec;
import com.elrorio.util.FileUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

class UploadThread extends Thread {

    final WebDavFileTransfer parentTransfer;
    private WebDavFileTransfer sourceTransfer = null;
    private WebDavFileTransfer transfer = null;
    private String suffix = null;
    private Vector files = null;
    /**
     * Starts true at construction, so isRunning reports true even before start is called, and
     * stays true until run's finally block.
     */
    private boolean running = true;
    private String workingDir = null;
    private File baseDir = null;
    /**
     * Checked only at the top of each loop pass, so an upload already in progress runs to
     * completion before the loop stops.
     */
    private boolean stopRequested = false;
    /**
     * Stays null on success; otherwise holds the exception that ended run.
     */
    Exception error = null;

    public UploadThread(WebDavFileTransfer parentTransfer, WebDavFileTransfer source, String suffix, Vector files, String workingDir, File baseDir) {
        this.parentTransfer = parentTransfer;
        this.sourceTransfer = source;
        this.transfer = new WebDavFileTransfer(source.getUsername(), source.getPassword(), source.getHostname());
        this.transfer.setPort(source.getPort());
        this.transfer.setTimeoutMillis(source.getTimeoutMillis());
        this.suffix = suffix;
        this.files = files;
        this.workingDir = workingDir;
        this.baseDir = baseDir;
        WebDavFileTransfer.setSslContext(this.transfer, WebDavFileTransfer.getSslContext(source));
    }

    public boolean isRunning() {
        return this.running;
    }

    public void disconnect() {
        try {
            this.transfer.flushBuffers();
        } catch (Exception ex) {
        }
    }

    public void cancel() {
        try {
            this.stopRequested = true;
            disconnect();
        } catch (Exception ex) {
        }
    }

    @Override
    public void run() {
        try {
            this.transfer.open();
            this.transfer.refresh();
            Enumeration e = this.files.elements();
            Vector createdDirectories = new Vector();
            while (e.hasMoreElements() && !stopRequested) {
                this.transfer.skipEntry();
                String path = (String) e.nextElement();
                File file = new File(path);
                // Returning to workingDir on every pass makes newDir resolve from the same base
                // each time, because the previous pass may have moved into a subdirectory.
                this.transfer.changeDirectory(this.workingDir);
                String newDir = FileUtils.getRelativeParent(WebDavFileTransfer.getBaseDirectory(parentTransfer), file);
                boolean isDirName = CharsetCodec.isNotEmpty(newDir);
                if (isDirName) {
                    if (WebDavFileTransfer.isMissing(this.transfer, new Vector(), newDir)) {
                        WebDavFileTransfer.makeDirectories(this.transfer, newDir);
                    } else {
                        this.transfer.changeDirectory(newDir);
                    }
                }
                if (file.isFile()) {
                    try {
                        this.transfer.uploadNamedFile(this.suffix, file);
                    } catch (FileTransferException ex) {
                        // A FileTransferException is swallowed only when canRetry is true;
                        // otherwise it is rethrown, ends the batch and lands in error.
                        if (this.transfer.canRetry() == false) {
                            throw ex;
                        }
                    }
                }
            }

        } catch (Exception ex) {
            this.error = ex;
        } finally {
            try {
                this.transfer.reset();
            } catch (FileTransferException ex1) {
            }
            this.running = false;
        }
    }
}
