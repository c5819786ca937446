package com.elrorio.inet.ssh.authentication;

import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthFailure;

/**
 * The server refused an authentication request; its reply names the methods
 * that can continue.
 */
public class RequestFailureException extends AuthenticationException {

    private final SshMsgUserauthFailure failure;

    public RequestFailureException(SshMsgUserauthFailure failure) {
        // The message is the list of methods that can continue.
        super(failure.toString());
        this.failure = failure;
    }

    public SshMsgUserauthFailure getFailure() {
        return failure;
    }
}
