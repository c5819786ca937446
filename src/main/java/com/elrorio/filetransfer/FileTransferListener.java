/*
 * Declares one callback for each kind of session event, and each event's accept method calls the
 * matching one, so a listener gets typed events without checking classes. An implementation must
 * supply every method, including progress, which can be called many times for a single file.
 */
package com.elrorio.filetransfer;

import java.util.EventListener;

/**
 * Receives the events a {@link FileTransfer} session fires.
 */
public interface FileTransferListener extends EventListener {

    public void progress(FileTransferProgressEvent evt);

    public void connected(FileTransferConnectedEvent evt);

    public void disconnected(FileTransferDisconnectedEvent evt);

    public void upload(FileTransferUploadEvent evt);

    public void download(FileTransferDownloadEvent evt);

    public void commandSent(FileTransferCommandEvent evt);

    public void responseReceived(FileTransferResponseEvent evt);

    public void deleteDir(FileTransferDeleteDirEvent evt);

    public void deleteFile(FileTransferDeleteFileEvent evt);

    public void renameFile(FileTransferRenameFileEvent evt);

    public void createDir(FileTransferCreateDirEvent evt);

    public void changeDir(FileTransferChangeDirEvent evt);
}
