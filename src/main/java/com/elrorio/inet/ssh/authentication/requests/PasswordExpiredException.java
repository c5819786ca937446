/*
 * Signals that the server asked for a password change, carrying the server's non-null prompt text
 * for display through getPromt.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.util.Preconditions;

public class PasswordExpiredException extends AuthenticationException {

    private final String prompt;

    public PasswordExpiredException(String prompt) {
        Preconditions.checkNotNull(prompt);
        this.prompt = prompt;
    }

    public String getPromt() {
        return prompt;
    }
}
