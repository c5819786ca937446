/*
 * createTransfer builds an AWS SDK ClientConfiguration from controller settings and hands it, with
 * the user name, password and endpoint from the settings, to SecureFileTransfer; host and port are
 * not read.
 */
package com.elrorio.ftpapplet.transfer;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.elrorio.filetransfer.SecureFileTransfer;
import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.ftpapplet.tree.ConnectionSettings;
import com.elrorio.ftpapplet.FtpController;

/**
 * Builds an S3 session that reaches the endpoint over plain HTTP; it differs from
 * HttpsTransferFactory only in the protocol.
 */
public class HttpTransferFactory implements TransferFactory {
    @Override
    public FileTransfer createTransfer(ConnectionSettings settings) throws TransferException {
        ClientConfiguration clientConfig = new ClientConfiguration();
        FtpController controller = AppContext.controller;
        // Upload block size becomes the socket send-buffer hint and download block size the
        // receive-buffer hint.
        clientConfig.setSocketBufferSizeHints(controller.getUploadBlockSize(), controller.getDownloadBlockSize());
        // One pooled connection is allowed per parallel transfer.
        clientConfig.setMaxConnections(controller.getParallelTransfers());
        clientConfig.setMaxErrorRetry(controller.getRetryCount());
        clientConfig.setProtocol(Protocol.HTTP);

        return new SecureFileTransfer(settings.getUsername(), settings.getPassword(), clientConfig, settings.getEndpoint());
    }
}
