package com.elrorio.inet.transfer;

/**
 * Sends every file as it is.
 */
public class DefaultTransferRule implements TransferRule {

    /**
     * Always false, so no file is compressed.
     */
    public boolean applies(String name, long size) {
        return false;
    }
}
