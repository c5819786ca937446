package com.elrorio.inet.transfer.protocol;

import com.elrorio.inet.transport.UpgradeException;

/**
 * Switches an open connection to a secured transport and back.
 *
 * @param <C> the type of connection it works on
 */
public interface Connector<C> {

    void upgrade(C connection) throws UpgradeException;

    /**
     * Reverses upgrade on the same connection; failures throw UpgradeException.
     */
    void downgrade(C connection) throws UpgradeException;
}
