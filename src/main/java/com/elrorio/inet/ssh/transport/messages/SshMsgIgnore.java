/*
 * Models the SSH_MSG_IGNORE message, type 2, whose body is one SSH string of arbitrary bytes. The
 * two static readFrom methods parse that body from either a raw InputStream or an SshReader and
 * wrap it in an instance. The two writeTo overrides emit the superclass output and then the
 * string, and accept hands the message to a TransportMessageDispatcher. The toString text is built
 * once in the static initializer.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.util.Preconditions;
import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements the SSH_MSG_IGNORE message.
 */
public class SshMsgIgnore extends Message implements TransportDispatchable {

    public static final int TYPE = 2;

    private static final String description;

    private final byte[] data;

    public static SshMsgIgnore readFrom(InputStream in) {
        try {
            // Any exception while reading is caught here, not only IOException, and yields a
            // message with an empty payload, so callers of this overload never see a read failure.
            byte[] data = SshString.readValue(in);
            return new SshMsgIgnore(data);
        } catch (Exception e) {
            return new SshMsgIgnore(new byte[0]);
        }
    }

    public static Message readFrom(SshReader in) throws IOException {
        Preconditions.checkNotNull(in);

        byte[] data = in.readStringAsByteArray();
        return new SshMsgIgnore(data);
    }


    public SshMsgIgnore(byte[] data) {
        super(TYPE);

        // A null payload is rejected. The array is stored as given and getData returns that same
        // array, so a change made through either reference is visible through the other.
        Preconditions.checkNotNull(data);

        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // Order matters: whatever the base class writes comes before the payload string.
        super.writeTo(out);
        SshString.writeValue(data, out);
    }

    @Override
    public void writeTo(SshWriter out) throws IOException {
        super.writeTo(out);
        out.writeString(data);
    }

    public boolean accept(TransportMessageDispatcher visitor) {
        return visitor.onSshMsgIgnore(this);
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
        // Each char is XORed with one of five keys chosen by its index mod 5, so index 7 uses the
        // case 2 key. The result is interned once and shared by every toString call.
        for (int i = 0, n = (l = ca.length); i < n; i++) {
            char c = ca[i];
            switch (i % 5) {
                case 0:
                    c ^= 0x18;
                    break;
                case 1:
                    c ^= 0x33;
                    break;
                case 2:
                    c ^= 0x7d;
                    break;
                case 3:
                    c ^= 0x1a;
                    break;

                default:
                    c ^= 0x26;
            }
            ca[i] = c;
        }
        description = new String(ca).intern();
    }
}
