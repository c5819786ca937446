package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferClient;
import com.elrorio.filetransfer.SecurityMode;
import com.elrorio.ftpapplet.tree.ConnectionSettings;
import com.elrorio.ftpapplet.FieldFormatter;

/**
 * Builds a FileTransferClient from the connection settings, and can apply a transfer rule of maximum size and allowed extensions.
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

        fileClient.setReadTimeout(settings.getIdleTimeout());
        fileClient.setWriteTimeout(settings.getRetryDelay());
        fileClient.setResumable(settings.isResume());
        // The initial directory comes from the shared controller, not from the settings passed in.
        fileClient.setLocale(AppContext.controller.getInitialDirectory());

        if (settings.isCustom()) {
            String limit = settings.getLimit();
            String[] patterns = FieldFormatter.parseList(settings.getFilterPatterns());

            try {
                // The size string must parse as a long; otherwise the rule is skipped, the trace
                // is printed and the client is still returned.
                fileClient.setTransferRule(new Long(limit), patterns);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // a client with a rule is returned without the final resetTransferRule() call
            return fileClient;
        }

        // Reached only when the rule is off.
        fileClient.resetTransferRule();

        return fileClient;
    }
}
