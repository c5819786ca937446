package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.ftpapplet.tree.ConnectionSettings;

/**
 * Builds a ready-to-use FileTransfer for one connection's settings.
 */
public interface TransferFactory {

    FileTransfer createTransfer(ConnectionSettings settings) throws TransferException;
}
