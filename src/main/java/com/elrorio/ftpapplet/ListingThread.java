/*
 * Runs as a background thread that acts only while the controller reports a connection. It reads
 * the transfer's current directory and builds a sorted listing of it. It caches that listing in
 * the controller's remote listings under the path, then asks the controller to show it. Any
 * exception is printed and its message logged. The running flag is cleared in the finally block,
 * so callers polling isRunning see the end even after a failure.
 */
package com.elrorio.ftpapplet;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferEntry;
import com.elrorio.filetransfer.FileTransferException;

/**
 * Lists the current folder of the remote pane in the background: the entry
 * of the parent folder first, then the folders, then the files, each by name.
 * The listing is kept by the controller under the folder's path.
 */
public class ListingThread extends Thread {

    private FtpController controller;

    /**
     * The field is volatile so a polling thread sees the false that run writes. It starts true, so
     * the thread counts as running even before start is called.
     */
    private volatile boolean running = true;

    public ListingThread(FtpController controller) {
        this.controller = controller;
    }

    /**
     * @return whether the listing is not shown yet
     */
    public boolean isRunning() {
        return running;
    }

    public void run() {
        try {
            if (controller.isConnected()) {
                FileTransfer transfer = controller.getTransfer();
                // The path is read before listing, so the cache key names the directory that was
                // actually listed.
                String path = transfer.getCurrentDirectory();
                Vector items = list(transfer);
                controller.getRemoteListings().put(path, items);
                controller.showRemoteListing(path, items);
            }
        } catch (Exception e) {
            e.printStackTrace();
            controller.logMessage(e.getMessage());
        } finally {
            running = false;
        }
    }

    private static Vector list(FileTransfer transfer) throws FileTransferException {
        Vector folders = new Vector();
        Vector files = new Vector();
        for (Enumeration e = transfer.listDirectory(); e.hasMoreElements();) {
            FileTransferEntry file = (FileTransferEntry) e.nextElement();
            if (file.isDirectory()) {
                ListEntry entry = new ListEntry(file.getName(), ListEntry.TYPE_DIRECTORY, 0, 0);
                entry.setIcon(DirectoryLoader.folderIcon);
                entry.setModified(file.getLastModified());
                folders.add(entry);
            } else {
                ListEntry entry = new ListEntry(file.getName(), ListEntry.TYPE_FILE, 0, (int) file.getSize());
                entry.setIcon(DirectoryLoader.fileIcon);
                entry.setSize(Long.valueOf(file.getSize()));
                entry.setModified(file.getLastModified());
                files.add(entry);
            }
        }
        Collections.sort(folders);
        Collections.sort(files);
        Vector items = new Vector();
        // The parent entry stays out of the sorting, so it always sits at index 0.
        ListEntry parent = new ListEntry(DirectoryLoader.parentName, ListEntry.TYPE_DIRECTORY, 0, 0);
        parent.setIcon(DirectoryLoader.folderIcon);
        items.add(parent);
        items.addAll(folders);
        items.addAll(files);
        // Positions follow the final order: for example, parent 0, two folders 1 and 2, and the
        // first file 3.
        for (int i = 0; i < items.size(); i++) {
            ((ListEntry) items.get(i)).setPosition(i);
        }
        return items;
    }
}
