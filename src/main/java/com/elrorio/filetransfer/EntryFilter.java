package com.elrorio.filetransfer;

/**
 * Decides which listing entries are kept.
 */
public interface EntryFilter {

    /**
     * Returns true to keep the entry in the listing, false to drop it.
     */
    public boolean accept(FileTransferEntry entry);
}
