package com.elrorio.ftpapplet.transfer;

import com.elrorio.ftpapplet.tree.ConnectionSettings;
import com.elrorio.inet.ssh.transport.NullHostKeyVerifier;
import com.elrorio.inet.ssh.util.HostKeyVerifier;

/**
 * Builds SFTP sessions that accept every host key.
 */
public class NullHostKeySftpTransferFactory extends SftpTransferFactory {

    @Override
    protected HostKeyVerifier createHostKeyVerifier(ConnectionSettings data) {
        return new NullHostKeyVerifier();
    }
}
