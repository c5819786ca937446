package com.elrorio.filetransfer;

/**
 * Checked exception of every {@link FileTransfer} operation; the cause keeps the underlying error.
 */
public class FileTransferException extends Exception {

    public FileTransferException(Throwable cause) {
        super(cause);
    }

    /**
     * Returns the exception itself when it already is a FileTransferException, else wraps it.
     */
    public static FileTransferException wrap(Exception e) {
        // An exception that is already the right type is returned as is, so wrapping twice never
        // nests causes.
        if (e instanceof FileTransferException) {
            return (FileTransferException) e;
        }
        return new FileTransferException(e);
    }
}
