package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferClient;
import com.elrorio.filetransfer.SecurityMode;
import com.elrorio.ftpapplet.tree.ConnectionSettings;
import com.elrorio.ftpapplet.FieldFormatter;

/**
 * Builds an f client from the connection settings, and can apply a date and pattern filter.
 */
public class LegacyFtpTransferFactory implements TransferFactory {
    @Override
    public FileTransfer createTransfer(ConnectionSettings settings) {
        FileTransferClient fileClient = new FileTransferClient(
                settings.getHost(),
                settings.getPort(),
                settings.getUsername(),
                settings.getPassword(),
                SecurityMode.forName(settings.getSecurityMode())
        );

        fileClient.setReadTimeout(settings.getTransferRate());
        fileClient.setWriteTimeout(settings.getBlockSize());
        fileClient.setResumable(settings.getBufferSize());
        // The initial directory comes from the shared controller, not from the settings passed in.
        fileClient.setLocale(AppContext.controller.getInitialDirectory());

        if (settings.isDateFilterEnabled()) {
            String date = settings.getFilterDate();
            String[] patterns = FieldFormatter.parseList(settings.getFilterPatterns());

            try {
                // The date string must parse as a long; otherwise the filter is skipped, the trace
                // is printed and the client is still returned.
                fileClient.setTransferRule(new Long(date), patterns);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // a filtered client is returned without the final M() call
            return fileClient;
        }

        // Reached only when the date filter is off.
        fileClient.resetTransferRule();

        return fileClient;
    }
}
