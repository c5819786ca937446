/*
 * Accepts an entry exactly when its directory flag is set; backs FileTransferEntry.DIRECTORIES.
 */
package com.elrorio.filetransfer;

final class FlagEntryFilter implements EntryFilter {

    FlagEntryFilter() {
    }

    @Override
    public boolean accept(FileTransferEntry fileTransferEntry) {
        return fileTransferEntry.isDirectory();
    }

}
