/*
 * Builds a WebDAV transfer from host, user name and password, with no port, then attaches a client
 * certificate if a key store is loaded and sets verbose mode; any exception is wrapped in
 * TransferException.
 */
package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.WebDavFileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.ftpapplet.tree.ConnectionSettings;

public class WebDavTransferFactory implements TransferFactory {

    @Override
    public FileTransfer createTransfer(ConnectionSettings settings) throws TransferException {
        try {
            WebDavFileTransfer fileTransfer = new WebDavFileTransfer(settings.getHost(), settings.getUsername(), settings.getPassword());
            configureTransfer(fileTransfer);
            return fileTransfer;
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    private void configureTransfer(WebDavFileTransfer fileTransfer) throws Exception {
        // Runs before the verbose setting, so a certificate error skips it.
        applyCertificate(fileTransfer);
        // The verbose flag takes the controller's getAllowSearch value.
        fileTransfer.setVerbose(AppContext.controller.getAllowSearch());
    }

    private void applyCertificate(WebDavFileTransfer ft) throws FileTransferException {
        if (AppContext.keyStore != null) {
            ft.setClientCertificate(AppContext.keyStore, new String(AppContext.keyStorePassword));
        }
    }
}
