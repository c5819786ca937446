/*
 * Builds a plain FTP transfer for one connection: createTransfer passes host, user name, password
 * and port to FtpTransfer, then configureTransfer copies buffer size, timeout and flags from the
 * shared AppContext.controller. Construction must come first because every option is a setter on
 * the new object. Nothing here catches exceptions, so anything unchecked thrown by the constructor
 * or setters reaches the caller unwrapped.
 */
package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.ftpapplet.FtpController;
import com.elrorio.ftpapplet.tree.ConnectionSettings;

import java.util.TimeZone;

public class FtpTransferFactory implements TransferFactory{
    @Override
    public FileTransfer createTransfer(ConnectionSettings settings) {
        FtpTransfer transfer = new FtpTransfer(settings.getHost(), settings.getUsername(), settings.getPassword(), settings.getPort());
        configureTransfer(transfer);
        return transfer;
    }

    private void configureTransfer(FtpTransfer ft) {
        ft.setBufferSize(AppContext.controller.getBufferSize());
        ft.setTimeoutMillis(AppContext.controller.getTimeout());
        // Uses the JVM default time zone, read each time a transfer is created, rather than a
        // per-connection value.
        ft.setTimeZone(TimeZone.getDefault());
        ft.setLocale(AppContext.controller.getInitialDirectory());

        // Outside an FtpController container the confirm and delete flags come from the settings
        // model; inside one they come from the controller directly.
        if (!(AppContext.controller.getContainer() instanceof FtpController)) {
            ft.setKeepAlive(AppContext.controller.getSettingsModel().getConfirmDelete());
            ft.setSecureData(AppContext.controller.getSettingsModel().getConfirmOverwrite());
            ft.setUtf8Enabled(AppContext.controller.getSettingsModel().getConfirmExit());
            ft.setVerbose(AppContext.controller.getSettingsModel().getSkipHidden());
            ft.setResume(AppContext.controller.getSettingsModel().getRecursiveDelete());

            // Returning here keeps the controller-based assignments below from overwriting the
            // settings-model values.
            return;
        }

        ft.setKeepAlive(AppContext.controller.getConfirmDelete());
        ft.setSecureData(AppContext.controller.getConfirmOverwrite());
        ft.setUtf8Enabled(AppContext.controller.getConfirmExit());
        ft.setVerbose(AppContext.controller.getSkipHidden());
        ft.setResume(AppContext.controller.getRecursiveDelete());
    }
}
