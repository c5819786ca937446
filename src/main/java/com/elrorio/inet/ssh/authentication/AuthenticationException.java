package com.elrorio.inet.ssh.authentication;

import java.io.IOException;

/**
 * A user authentication (RFC 4252) that did not succeed.
 */
public class AuthenticationException extends IOException {

    /**
     * Being an IOException, it passes through the I/O methods of the transport.
     */
    public AuthenticationException() {
    }

    public AuthenticationException(String message) {
        super(message);
    }
}
