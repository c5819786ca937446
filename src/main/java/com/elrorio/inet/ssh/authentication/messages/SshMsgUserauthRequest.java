/*
 * Encodes an authentication request. After the superclass output it writes the user name in UTF-8,
 * then the service and method names in US-ASCII, each as a length-prefixed string.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Implements the SSH_MSG_USERAUTH_REQUEST message: user, service and method
 * name, followed by the method's own fields.
 */
public class SshMsgUserauthRequest extends Message {

    public static final int TYPE = 50;

    private final String user;
    private final String service;
    private final String method;
    private final byte[] methodData;

    public SshMsgUserauthRequest(String user, String service, String method, byte[] methodData) {
        super(TYPE);
        this.user = user;
        this.service = service;
        this.method = method;
        this.methodData = methodData;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeValue(user, StandardCharsets.UTF_8.name(), out);
        SshString.writeValue(service, StandardCharsets.US_ASCII.name(), out);
        SshString.writeValue(method, StandardCharsets.US_ASCII.name(), out);
        // Written with no length prefix, so the caller must already have encoded the method's
        // fields in SSH form.
        out.write(methodData);
    }

    @Override
    public String toString() {
        return user + " " + service + " " + method;
    }
}
