package com.elrorio.inet.sftp;

import java.io.IOException;

/**
 * An SFTP request that failed: the server's status code and message, or the
 * error under it.
 */
public class SftpException extends IOException {

    /** The code of an error that is no status from the server. */
    public static final int NO_STATUS = -1;

    private final int code;

    public SftpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public SftpException(Exception cause) {
        // The message is the cause's toString, so the cause's class name appears in the text.
        super(cause.toString(), cause);
        // Wrapped failures carry no server code.
        code = NO_STATUS;
    }

    /**
     * The SSH_FX_ status code, or NO_STATUS.
     */
    public int getCode() {
        return code;
    }
}
