/*
 * Picks a factory at run time by looking up the settings' protocol in a map of protocol to class
 * name, instantiating that class reflectively and delegating to it; a fresh delegate is created on
 * every call.
 */
package com.elrorio.ftpapplet.transfer;

import com.elrorio.util.Preconditions;
import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.ftpapplet.tree.ConnectionSettings;

import java.util.Map;

public class MappedTransferFactory implements TransferFactory {

    private final Map<String, String> factoryClassNames;

    public MappedTransferFactory(Map<String, String> factoryClassNames) {
        Preconditions.requireNonNull(factoryClassNames);

        this.factoryClassNames = factoryClassNames;
    }

    @Override
    public FileTransfer createTransfer(ConnectionSettings settings) throws TransferException {
        try {
            return createFactory(settings).createTransfer(settings);
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    private TransferFactory createFactory(ConnectionSettings settings) throws Exception {
        // A missing key, unknown class, class without a public no-argument constructor or
        // non-factory class all fail here and surface as a TransferException; a delegate's own
        // TransferException is wrapped once more.
        return (TransferFactory) Class.forName(factoryClassNames.get(settings.getProtocol())).newInstance();
    }
}
