package com.elrorio.ftpapplet.transfer;

import com.elrorio.filetransfer.s;
import com.elrorio.ftpapplet.tree.ConnectionSettings;

/**
 * Builds a ready-to-use s for one connection's settings.
 */
public interface TransferFactory {

    s createTransfer(ConnectionSettings settings) throws TransferException;
}
