/*
 * Models SSH_MSG_UNIMPLEMENTED, type 3, whose body is a single uint32 held as messageNo. readFrom
 * reads it as a long, either from an InputStream through SshUint32 or from an SshReader. writeTo
 * writes it back the same way after the superclass output. I/O errors propagate from every read
 * and write path.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.util.Preconditions;
import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements the SSH_MSG_UNIMPLEMENTED message.
 */
public class SshMsgUnimplemented extends Message {

    public static final int TYPE = 3;

    private static final String description;

    /**
     * The value is a long so the full unsigned 32-bit range, 0 to 4294967295, fits without turning
     * negative.
     */
    private final long messageNo;

    public static SshMsgUnimplemented readFrom(InputStream in)
            throws IOException {
        Preconditions.checkNotNull(in);

        long messageNo = SshUint32.readLongFrom(in);
        return new SshMsgUnimplemented(messageNo);
    }

    public static Message readFrom(SshReader in) throws IOException {
        Preconditions.checkNotNull(in);

        long messageNo = in.readUint32();
        return new SshMsgUnimplemented(messageNo);
    }

    /**
     * The value is stored without checks, so for a number outside 0 to 4294967295, what writeTo
     * emits depends on SshUint32 or SshWriter.
     */
    public SshMsgUnimplemented(long messageNo) {
        super(TYPE);
        this.messageNo = messageNo;
    }

    public long getMessageNo() {
        return messageNo;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(messageNo, out);
    }

    @Override
    public void writeTo(SshWriter out) throws IOException {
        super.writeTo(out);
        out.writeUint32(messageNo);
    }

    @Override
    public String toString() {
        // For example, messageNo 7 yields the decoded prefix followed by "7".
        return description + messageNo;
    }

    ////////////////////
    // Static

    static {
        // Decodes the description prefix.
        char[] ca = ""
                .toCharArray();
        int l;
        // The prefix is decoded once at class load with five per-position XOR keys, and the
        // interned result is shared by every toString call.
        for (int i = 0, n = (l = ca.length); i < n; i++) {
            char c = ca[i];
            switch (i % 5) {
                case 0:
                    c ^= 0x7f;
                    break;
                case 1:
                    c ^= 0x20;
                    break;
                case 2:
                    c ^= 0x71;
                    break;
                case 3:
                    c ^= 0x4a;
                    break;

                default:
                    c ^= 0x1c;
            }
            ca[i] = c;
        }
        description = new String(ca).intern();
    }
}
