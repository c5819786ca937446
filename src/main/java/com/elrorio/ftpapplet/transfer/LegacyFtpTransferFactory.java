package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.c;
import com.elrorio.filetransfer.f;
import com.elrorio.filetransfer.s;
import com.elrorio.ftpapplet.tree.ConnectionSettings;
import com.elrorio.ftpapplet.FieldFormatter;

/**
 * Builds an f client from the connection settings, and can apply a transfer rule of maximum size and allowed extensions.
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

        fileClient.b(settings.getIdleTimeout());
        fileClient.c(settings.getRetryDelay());
        fileClient.f(settings.isResume());
        // The initial directory comes from the shared controller, not from the settings passed in.
        fileClient.d(AppContext.controller.getInitialDirectory());

        if (settings.isCustom()) {
            String date = settings.getLimit();
            String[] patterns = FieldFormatter.parseList(settings.getFilterPatterns());

            try {
                // The size string must parse as a long; otherwise the rule is skipped, the trace
                // is printed and the client is still returned.
                fileClient.a(new Long(date), patterns);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // a client with a rule is returned without the final M() call
            return fileClient;
        }

        // Reached only when the rule is off.
        fileClient.M();

        return fileClient;
    }
}
