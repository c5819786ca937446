package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.s;
import com.elrorio.ftpapplet.FtpController;
import com.elrorio.ftpapplet.tree.ConnectionSettings;

import java.util.TimeZone;

/**
 * Builds an FtpTransfer and applies the controller's options to it.
 */
public class FtpTransferFactory implements TransferFactory{
    @Override
    public s createTransfer(ConnectionSettings settings) {
        FtpTransfer rv = new FtpTransfer(settings.getHost(), settings.getUsername(), settings.getPassword(), settings.getPort());
        configureTransfer(rv);
        return rv;
    }

    private void configureTransfer(FtpTransfer ft) {
        ft.b(AppContext.controller.getTableColumnWidth());
        ft.a((long) AppContext.controller.getTimeout());
        // Listing times are interpreted in the JVM's default time zone.
        ft.a(TimeZone.getDefault());
        ft.d(AppContext.controller.getInitialDirectory());

        // Outside an FtpController container the confirm and delete flags come from the settings
        // model; inside one they come from the controller directly.
        if (!(AppContext.controller.getContainer() instanceof FtpController)) {
            ft.j(AppContext.controller.getSettingsModel().getConfirmDelete());
            ft.h(AppContext.controller.getSettingsModel().getConfirmOverwrite());
            ft.i(AppContext.controller.getSettingsModel().getConfirmExit());
            ft.b(AppContext.controller.getSettingsModel().getSkipHidden());
            ft.c(AppContext.controller.getSettingsModel().getRecursiveDelete());

            // Returning here keeps the controller values below from overwriting the settings model
            // values.
            return;
        }

        ft.j(AppContext.controller.getConfirmDelete());
        ft.h(AppContext.controller.getConfirmOverwrite());
        ft.i(AppContext.controller.getConfirmExit());
        ft.b(AppContext.controller.getSkipHidden());
        ft.c(AppContext.controller.getRecursiveDelete());
    }
}
