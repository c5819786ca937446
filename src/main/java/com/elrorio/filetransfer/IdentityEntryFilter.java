/*
 * Keeps every listing entry, for listings where nothing is to be filtered out.
 */
package com.elrorio.filetransfer;

final class IdentityEntryFilter implements EntryFilter {

    IdentityEntryFilter() {
    }

    @Override
    public boolean accept(FileTransferEntry fileTransferEntry) {
        return true;
    }

}
