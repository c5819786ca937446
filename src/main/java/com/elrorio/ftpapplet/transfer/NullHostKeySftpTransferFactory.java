/*
 * Subclass of SftpTransferFactory whose verifier override delegates to the parent, so it builds
 * identical transfers.
 */
package com.elrorio.ftpapplet.transfer;

import com.elrorio.ftpapplet.tree.ConnectionSettings;
import com.elrorio.inet.ssh.util.HostKeyVerifier;

public class NullHostKeySftpTransferFactory extends SftpTransferFactory {

    @Override
    protected HostKeyVerifier createHostKeyVerifier(ConnectionSettings settings) {
        return super.createHostKeyVerifier(settings);
    }
}
