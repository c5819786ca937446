package com.elrorio.inet.transfer;

/**
 * Decides whether a file is sent compressed.
 */
public interface TransferRule {

    /**
     * True means the file is sent compressed.
     */
    public boolean applies(String name, long size);
}
