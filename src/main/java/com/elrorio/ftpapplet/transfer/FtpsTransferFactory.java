/*
 * Builds an explicit FTPS transfer the same way as the implicit factory: construct it from host,
 * user name, password and port, attach an optional client certificate, then copy buffer size,
 * timeout, locale and flags from AppContext.controller. Every exception during these steps becomes
 * a TransferException with the original as cause. Unlike the other two FTP factories, no time zone
 * is set.
 */
package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.ftpapplet.FtpController;
import com.elrorio.ftpapplet.tree.ConnectionSettings;

public class FtpsTransferFactory implements TransferFactory {

    @Override
    public FileTransfer createTransfer(ConnectionSettings settings) throws TransferException {
        try {
            FtpsTransfer ft = new FtpsTransfer(settings.getHost(), settings.getUsername(), settings.getPassword(), settings.getPort());
            configureTransfer(ft);
            return ft;
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    private void configureTransfer(FtpsTransfer ft) throws Exception {
        // Applied before the other setters, so a certificate failure aborts creation before any
        // option is set.
        applyCertificate(ft);

        ft.setBufferSize(AppContext.controller.getBufferSize());
        ft.setTimeoutMillis(AppContext.controller.getTimeout());
        ft.setLocale(AppContext.controller.getInitialDirectory());

        // Here the delete confirmation feeds the UTF-8 switch and the exit confirmation keep-alive,
        // the other way round from FtpTransferFactory.
        if (!(AppContext.controller.getContainer() instanceof FtpController)) {
            ft.setUtf8Enabled(AppContext.controller.getSettingsModel().getConfirmDelete());
            ft.setSecureData(AppContext.controller.getSettingsModel().getConfirmOverwrite());
            ft.setKeepAlive(AppContext.controller.getSettingsModel().getConfirmExit());
            ft.setVerbose(AppContext.controller.getSettingsModel().getSkipHidden());
            ft.setResume(AppContext.controller.getSettingsModel().getRecursiveDelete());

            // Without this return the controller values below would replace the settings-model
            // ones.
            return;
        }

        ft.setUtf8Enabled(AppContext.controller.getConfirmDelete());
        ft.setSecureData(AppContext.controller.getConfirmOverwrite());
        ft.setKeepAlive(AppContext.controller.getConfirmExit());
        ft.setVerbose(AppContext.controller.getSkipHidden());
        ft.setResume(AppContext.controller.getRecursiveDelete());
    }

    private void applyCertificate(FtpsTransfer ft) throws FileTransferException {
        // A null key store means no client certificate; the stored password is turned into a
        // String only when a store exists.
        if (AppContext.keyStore != null) {
            ft.setClientCertificate(AppContext.keyStore, new String(AppContext.keyStorePassword));
        }
    }
}
