/*
 * Decodes a password-change request: readFrom reads the UTF-8 prompt string into the message. TYPE
 * is 60, the same number as SshMsgUserauthInfoRequest and SshMsgUserauthPkOk in this package, so
 * the number alone does not identify this message.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Implements the SSH_MSG_USERAUTH_PASSWD_CHANGEREQ message: the password has
 * expired and the server prompts for a new one.
 */
public class SshMsgUserauthPasswdChangeReq extends Message {

    public static final int TYPE = 60;

    private final String prompt;

    public static SshMsgUserauthPasswdChangeReq readFrom(InputStream in) throws IOException {
        return new SshMsgUserauthPasswdChangeReq(SshString.readValue(in, StandardCharsets.UTF_8.name()));
    }

    public SshMsgUserauthPasswdChangeReq(String prompt) {
        super(TYPE);
        this.prompt = prompt;
    }

    public String getPromt() {
        return prompt;
    }
}
