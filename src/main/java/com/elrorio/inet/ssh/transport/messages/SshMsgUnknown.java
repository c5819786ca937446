/*
 * Wraps a message whose type code has no dedicated class, keeping its body as raw bytes so it can
 * be passed on or written out unchanged. There is no readFrom: a caller builds the message from a
 * type and a payload. writeTo emits the superclass output followed by the bytes with no length
 * prefix, and accept routes the message to the dispatcher's onSshMsgUnknown.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.util.Preconditions;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A message whose type code is not otherwise recognized; it carries the raw payload.
 *
 * @see TransportMessageDispatcher
 */
public class SshMsgUnknown extends Message implements TransportDispatchable {

    /**
     * Both writeTo overloads write this payload verbatim, unlike the other messages, which wrap
     * their data in an SSH string. The array is stored by reference.
     */
    private final byte[] data;

    private static final String description;


    /**
     * @param type the message type
     * @param data the raw message payload as <code>byte[]</code>
     */
    public SshMsgUnknown(int type, byte[] data) {
        super(type);

        Preconditions.checkNotNull(data);

        this.data = data;
    }


    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // An empty array writes nothing beyond the superclass output.
        out.write(data);
    }

    @Override
    public void writeTo(SshWriter out) throws IOException {
        super.writeTo(out);
        out.write(data);
    }


    public boolean accept(TransportMessageDispatcher visitor) {
        return visitor.onSshMsgUnknown(this);
    }

    @Override
    public String toString() {
        // This uses the inherited type field, so type 200 gives the decoded prefix followed by
        // "200".
        return description + type;
    }

    ////////////////////
    // Static

    static {
        // Decodes the description prefix.
        char[] ca = ""
                .toCharArray();
        int l;
        // Each char is XORed with the key for its index mod 5, once at class initialization. The
        // interned result is reused by every toString call.
        for (int i = 0, n = (l = ca.length); i < n; i++) {
            char c = ca[i];
            switch (i % 5) {
                case 0:
                    c ^= 0x15;
                    break;
                case 1:
                    c ^= 0x8;
                    break;
                case 2:
                    c ^= 0x60;
                    break;
                case 3:
                    c ^= 0x58;
                    break;

                default:
                    c ^= 0x74;
            }
            ca[i] = c;
        }
        description = new String(ca).intern();
    }

}
