/*
 * Decodes an authentication banner: readFrom reads one UTF-8 string and keeps it as the text that
 * getMessage returns.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Implements the SSH_MSG_USERAUTH_BANNER message: text to show the user.
 */
public class SshMsgUserauthBanner extends Message {

    /**
     * Message number 53, in the user authentication range.
     */
    public static final int TYPE = 53;

    private final String message;

    public static SshMsgUserauthBanner readFrom(InputStream in) throws IOException {
        return new SshMsgUserauthBanner(SshString.readValue(in, StandardCharsets.UTF_8.name()));
    }

    public SshMsgUserauthBanner(String message) {
        super(TYPE);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
