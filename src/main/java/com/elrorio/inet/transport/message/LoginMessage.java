/*
 * Carries a user name and password as two UTF strings, written and read in that order after the
 * type byte.
 */
package com.elrorio.inet.transport.message;

import com.elrorio.inet.transfer.protocol.message.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Logs a user in with name and password.
 */
public class LoginMessage extends Message {

    public final String username;
    public final String password;

    public LoginMessage(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Argument order fixes the read order: username first, then password.
     */
    public LoginMessage(DataInputStream in) throws IOException {
        this(in.readUTF(), in.readUTF());
    }

    @Override
    protected int getType() {
        return LOGIN;
    }

    @Override
    protected void writeFields(DataOutputStream out) throws IOException {
        // writeUTF throws on null, so both fields must be set.
        out.writeUTF(username);
        out.writeUTF(password);
    }
}
