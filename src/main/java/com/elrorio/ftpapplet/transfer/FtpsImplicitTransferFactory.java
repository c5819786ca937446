/*
 * Builds an implicit-TLS FTPS transfer: createTransfer constructs it from host, user name,
 * password and port, then configureTransfer attaches an optional client certificate and copies
 * buffer size, timeout and flags from the shared AppContext.controller. Any exception from
 * construction or configuration, checked or not, is wrapped in TransferException, so callers
 * handle one type and never receive a half-configured object.
 */
package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.FtpsImplicitTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.ftpapplet.FtpController;
import com.elrorio.ftpapplet.tree.ConnectionSettings;

import java.util.TimeZone;

public class FtpsImplicitTransferFactory implements TransferFactory {

    @Override
    public FileTransfer createTransfer(ConnectionSettings settings) throws TransferException {
        try {
            FtpsImplicitTransfer ft = new FtpsImplicitTransfer(settings.getHost(), settings.getUsername(), settings.getPassword(), settings.getPort());
            configureTransfer(ft);
            return ft;
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    private void configureTransfer(FtpsImplicitTransfer ft) throws Exception {
        // The certificate goes first; if it fails, none of the later settings are applied and the
        // whole creation fails.
        applyCertificate(ft);

        ft.setBufferSize(AppContext.controller.getBufferSize());
        ft.setTimeoutMillis(AppContext.controller.getTimeout());
        // The time zone is the JVM default at the moment of creation.
        ft.setTimeZone(TimeZone.getDefault());
        ft.setLocale(AppContext.controller.getInitialDirectory());

        // Outside an FtpController the flags come from the settings model; inside one they come from
        // the controller.
        if (!(AppContext.controller.getContainer() instanceof FtpController)) {
            ft.setUtf8Enabled(AppContext.controller.getSettingsModel().getConfirmDelete());
            ft.setSecureData(AppContext.controller.getSettingsModel().getConfirmOverwrite());
            ft.setKeepAlive(AppContext.controller.getSettingsModel().getConfirmExit());
            ft.setVerbose(AppContext.controller.getSettingsModel().getSkipHidden());
            ft.setResume(AppContext.controller.getSettingsModel().getRecursiveDelete());

            return;
        }

        ft.setUtf8Enabled(AppContext.controller.getConfirmDelete());
        ft.setSecureData(AppContext.controller.getConfirmOverwrite());
        ft.setKeepAlive(AppContext.controller.getConfirmExit());
        ft.setVerbose(AppContext.controller.getSkipHidden());
        ft.setResume(AppContext.controller.getRecursiveDelete());
    }

    /**
     * Declared for FtpsTransfer so it accepts the implicit variant as well; with no key store
     * loaded it does nothing and the session runs without a client certificate.
     */
    private void applyCertificate(FtpsTransfer ft) throws FileTransferException {
        if (AppContext.keyStore != null) {
            ft.setClientCertificate(AppContext.keyStore, new String(AppContext.keyStorePassword));
        }
    }
}
