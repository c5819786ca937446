/*
 * Answers keyboard-interactive prompts with the stored password. processServerRequest builds one
 * response per prompt, each the password encoded with CHARSET_NAME, so a request with no prompts
 * gets an empty response. clone copies the request through the copy constructor.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthInfoRequest;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthInfoResponse;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/**
 * Keyboard-interactive authentication that answers every prompt with the
 * user's password.
 */
public class PasswordKBIRequest extends AbstractKBIRequest {

    public PasswordKBIRequest() {
    }

    public PasswordKBIRequest(PasswordKBIRequest request) {
        super(request);
    }

    @Override
    public Object clone() {
        return new PasswordKBIRequest(this);
    }

    @Override
    protected Message processServerRequest(SshMsgUserauthInfoRequest request) throws IOException {
        byte[][] responses = new byte[request.getPrompts().length][];
        for (int i = 0; i < responses.length; i++) {
            // Encoded again for each prompt, so every entry is a separate array.
            responses[i] = user.getPassword().getBytes(CHARSET_NAME);
        }
        return new SshMsgUserauthInfoResponse(responses);
    }
}
