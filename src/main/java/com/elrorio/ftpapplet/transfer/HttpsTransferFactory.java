/*
 * Same construction as HttpTransferFactory but with the HTTPS protocol: controller settings fill
 * an AWS SDK ClientConfiguration that SecureFileTransfer receives together with the user name,
 * password and endpoint from the settings.
 */
package com.elrorio.ftpapplet.transfer;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.elrorio.filetransfer.SecureFileTransfer;
import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.ftpapplet.tree.ConnectionSettings;
import com.elrorio.ftpapplet.FtpController;

public class HttpsTransferFactory implements TransferFactory {
    @Override
    public FileTransfer createTransfer(ConnectionSettings settings) throws TransferException {
        ClientConfiguration clientConfig = new ClientConfiguration();
        FtpController controller = AppContext.controller;
        clientConfig.setSocketBufferSizeHints(controller.getUploadBlockSize(), controller.getDownloadBlockSize());
        clientConfig.setMaxConnections(controller.getParallelTransfers());
        // The controller's retry count caps how many times the SDK retries a failed request.
        clientConfig.setMaxErrorRetry(controller.getRetryCount());
        clientConfig.setProtocol(Protocol.HTTPS);

        return new SecureFileTransfer(settings.getUsername(), settings.getPassword(), clientConfig, settings.getEndpoint());
    }
}
