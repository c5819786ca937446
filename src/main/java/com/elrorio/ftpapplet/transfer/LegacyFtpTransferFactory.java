package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.c;
import com.elrorio.filetransfer.f;
import com.elrorio.filetransfer.s;
import com.elrorio.ftpapplet.tree.ConnectionSettings;
import com.elrorio.ftpapplet.FieldFormatter;

/**
 * Builds an f client from the connection settings, and can apply a date and pattern filter.
 */
public class LegacyFtpTransferFactory implements TransferFactory {
    @Override
    public s createTransfer(ConnectionSettings settings) {
        f fileClient = new f(
                settings.getHost(),
                settings.getPort(),
                settings.getUsername(),
                settings.getPassword(),
                c.b(settings.getSecurityMode())
        );

        fileClient.b(settings.getTransferRate());
        fileClient.c(settings.getBlockSize());
        fileClient.f(settings.getBufferSize());
        // The initial directory comes from the shared controller, not from the settings passed in.
        fileClient.d(AppContext.controller.getInitialDirectory());

        if (settings.isDateFilterEnabled()) {
            String date = settings.getFilterDate();
            String[] patterns = FieldFormatter.parseList(settings.getFilterPatterns());

            try {
                // The date string must parse as a long; otherwise the filter is skipped, the trace
                // is printed and the client is still returned.
                fileClient.a(new Long(date), patterns);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // a filtered client is returned without the final M() call
            return fileClient;
        }

        // Reached only when the date filter is off.
        fileClient.M();

        return fileClient;
    }
}
