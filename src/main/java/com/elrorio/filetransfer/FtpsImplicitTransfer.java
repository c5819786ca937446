package com.elrorio.filetransfer;

/**
 * An FTP session over TLS from the first byte of the connection (implicit FTPS).
 */
public class FtpsImplicitTransfer extends FtpsTransfer {

    /**
     * Given to the engine as its mode, and kept by FtpsTransfer so that newInstance and
     * setExplicit(false) go back to it.
     */
    private static final int IMPLICIT = 1;

    public FtpsImplicitTransfer(String host, String user, String password, int port) {
        super(host, user, password, port, IMPLICIT);
    }
}
