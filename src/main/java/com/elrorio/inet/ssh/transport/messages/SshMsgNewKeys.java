/*
 * Models SSH_MSG_NEWKEYS, type 21, which carries no body. Both readFrom overloads consume nothing
 * from their source and only reject a null one. No writeTo is overridden, so serialization is
 * whatever Message writes for the type alone.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.util.Preconditions;
import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;

import java.io.InputStream;

/**
 * Implements the SSH_MSG_NEWKEYS message.
 */
public class SshMsgNewKeys extends Message {

    public static final int TYPE = 21;

    private static final String description;

    public static SshMsgNewKeys readFrom(InputStream in) {
        // The stream is only null-checked and no bytes are read, so its position is unchanged.
        Preconditions.checkNotNull(in);
        return new SshMsgNewKeys();
    }

    public static Message readFrom(SshReader in) {
        Preconditions.checkNotNull(in);
        return new SshMsgNewKeys();
    }


    public SshMsgNewKeys() {
        super(TYPE);
    }

    @Override
    public String toString() {
        return description;
    }

    /////////////////////
    // Static

    static {
        // Decodes the description string.
        char[] ca = ""
                .toCharArray();
        int l;
        // This uses the same per-index XOR scheme as the other messages but with its own five
        // keys. It runs once at class initialization, before either readFrom can return an
        // instance.
        for (int i = 0, n = (l = ca.length); i < n; i++) {
            char c = ca[i];
            switch (i % 5) {
                case 0:
                    c ^= 0x29;
                    break;
                case 1:
                    c ^= 0x64;
                    break;
                case 2:
                    c ^= 0x52;
                    break;
                case 3:
                    c ^= 0x32;
                    break;

                default:
                    c ^= 0x5f;
            }
            ca[i] = c;
        }
        description = new String(ca).intern();
    }
}
