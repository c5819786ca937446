package com.elrorio.inet.http;

import com.elrorio.inet.mime.HeaderException;
import com.elrorio.inet.mime.MimeMessage;

/**
 * <p>
 * The answer of a web server: the status code and message of its status line,
 * then its headers and body, parsed as a MIME message.
 * </p>
 */
public class Response extends MimeMessage {

    /**
     * Stays -1 until setCode stores the status.
     */
    private int code = -1;
    private String message;

    /**
     * @param message everything the server sent after the status line
     */
    public Response(byte[] message) throws HeaderException {
        // The status line is not part of message, so the code and message must be set apart from
        // it.
        super(message);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
