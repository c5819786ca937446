/*
 * Builds an SFTP transfer in three stages: createParameters fills SSH connection parameters,
 * createConfiguration builds the SFTP configuration and reuses the parameters' host-key verifier,
 * and configureTransfer sets block sizes once the transfer exists. The stages are protected so
 * subclasses can replace one, as the verifier hook shows. Parameters must be made first because
 * the configuration reads its verifier from them, so both share one verifier instance.
 */
package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.SftpTransfer;
import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.ftpapplet.FtpController;
import com.elrorio.ftpapplet.tree.ConnectionSettings;
import com.elrorio.ftpapplet.AppHostKeyVerifier;
import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.inet.ssh.util.SshParameters;

import java.io.File;

public class SftpTransferFactory implements TransferFactory {

    @Override
    public FileTransfer createTransfer(ConnectionSettings settings) {
        SshParameters parameters = createParameters(settings);
        SftpConfiguration configuration = createConfiguration(parameters);
        SftpTransfer transfer = new SftpTransfer(parameters, configuration);

        transfer.setLocale(AppContext.controller.getInitialDirectory());

        ((Sftp) transfer.getContext()).disableFileAccessLogging();

        configureTransfer(transfer);

        return transfer;
    }

    protected SshParameters createParameters(ConnectionSettings settings) {
        SshParameters parameters;
        parameters = new SshParameters(settings.getHost(),
                                       settings.getPort(),
                                       settings.getUsername(),
                                       settings.getPassword());
        // A key file is attached only when the flag is on and a path is set; otherwise only the
        // constructor's password is supplied.
        if (settings.isUsePrivateKey() && settings.getPrivateKeyFile() != null) {
            parameters.setPrivateKey(new File(settings.getPrivateKeyFile()), settings.getPrivateKeyPassword());
        }

        parameters.setHostKeyVerifier(createHostKeyVerifier(settings));
        parameters.getConnectionParameters().setWindowSize(0x400000);
        parameters.getConnectionParameters().setMaxPacketSize(0x400000);
        parameters.setReadingTimeout(0L);
        return parameters;
    }

    protected HostKeyVerifier createHostKeyVerifier(ConnectionSettings settings) {
        return new AppHostKeyVerifier(AppContext.controller, settings);
    }

    protected SftpConfiguration createConfiguration(SshParameters parameters) {
        SftpConfiguration configuration = new SftpConfiguration();

        // Defaults go in first so the explicit settings below override them.
        AppContext.applyDefaults(configuration);

        configuration.getSshConfiguration()
                .getTransportConfiguration()
                .setHostKeyVerifier(parameters.getHostKeyVerifier());

        configuration.setUseAdaptiveConnection(false);
        // Same container test as the FTP factories: inside an FtpController the controller's value
        // is used, otherwise the settings model's.
        configuration.setStartSubsystemReplyNeeded(
                AppContext.controller.getContainer() instanceof FtpController
                        ? AppContext.controller.getShowProgressDialog() : AppContext.controller.getSettingsModel().getShowProgressDialog());
        return configuration;
    }

    protected void configureTransfer(SftpTransfer transfer) {
        transfer.setUploadBlockSize(AppContext.controller.getUploadBlockSize());
        transfer.setDownloadBlockSize(AppContext.controller.getDownloadBlockSize());
    }
}
