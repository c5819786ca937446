package com.elrorio.filetransfer;

import com.elrorio.inet.sync.RemoteFolder;

/**
 * An FTP session; TLS can be asked for on its control connection (AUTH TLS).
 */
public class FtpTransfer extends AbstractFtpTransfer {

    public FtpTransfer(String host, String user, String password, int port) {
        // Each session gets its own engine, so settings made on one session never reach another.
        super(host, user, password, port, new RemoteFolder());
    }

    /** Raises TLS on the control connection after connecting (explicit FTPS). */
    public void setSecure(boolean secure) {
        client.setSecure(secure);
    }

    protected AbstractFileTransfer newInstance() {
        // Only the host, user, password and port carry over; setSecure and the other settings do
        // not.
        return new FtpTransfer(host, user, password, port);
    }
}
