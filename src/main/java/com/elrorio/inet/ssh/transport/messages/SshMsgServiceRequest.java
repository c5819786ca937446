/*
 * Models SSH_MSG_SERVICE_REQUEST, type 5, whose body is one service name as an SSH string. It has
 * the same shape as the service-accept message, but here read failures propagate: both readFrom
 * overloads declare IOException and do not catch it. On the InputStream path, bytes become text
 * with the charset named in strings[0], and writeTo converts back with that same name. The
 * SshReader and SshWriter path leaves the conversion to those classes.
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
 * Implements the SSH_MSG_SERVICE_REQUEST message.
 */
public class SshMsgServiceRequest extends Message {

    public static final int TYPE = 5;

    private final String serviceName;

    private static final String[] strings;

    public static SshMsgServiceRequest readFrom(InputStream in)
            throws IOException {
        Preconditions.checkNotNull(in);
        // An unknown charset name throws UnsupportedEncodingException, which is an IOException, so
        // it reaches the caller just as any read error does.
        String serviceName = new String(SshString.readValue(in), strings[0]);
        return new SshMsgServiceRequest(serviceName);
    }

    public static Message readFrom(SshReader in) throws IOException {
        Preconditions.checkNotNull(in);

        String serviceName = in.readString();
        return new SshMsgServiceRequest(serviceName);
    }

    public SshMsgServiceRequest(String serviceName) {
        super(TYPE);

        // Null is rejected at construction, so getServiceName, writeTo and toString can rely on a
        // non-null name.
        Preconditions.checkNotNull(serviceName);

        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeValue(serviceName.getBytes(strings[0]), out);
    }

    @Override
    public void writeTo(SshWriter out) throws IOException {
        super.writeTo(out);
        // The String is handed over directly, so its byte encoding is decided by SshWriter, not by
        // strings[0].
        out.writeString(serviceName);
    }

    @Override
    public String toString() {
        return strings[1] + serviceName;
    }

    /////////////////////
    // Static

    static {
        // Decodes the charset name and the description prefix.
        strings = new String[2];

        char encoded0[] =
                ""
                        .toCharArray();
        int l;
        // These keys differ from the accept message's. Each char at index i uses the key for i mod
        // 5, so index 5 wraps back to the case 0 key.
        for (int i = 0, n; i < (n = (l = encoded0.length)); i++) {
            char c = encoded0[i];
            switch (i % 5) {
                case 0:
                    c ^= 0x3c;
                    break;
                case 1:
                    c ^= 0x5e;
                    break;
                case 2:
                    c ^= 0x6d;
                    break;
                case 3:
                    c ^= 0xe;
                    break;
                default:
                    c ^= 0x3b;
            }
            encoded0[i] = c;
        }
        strings[0] = new String(encoded0).intern();

        char encoded1[] =
                ""
                        .toCharArray();

        for (int i = 0, n; i < (n = (l = encoded1.length)); i++) {
            char c = encoded1[i];
            switch (i % 5) {
                case 0:
                    c ^= 0x3c;
                    break;
                case 1:
                    c ^= 0x5e;
                    break;
                case 2:
                    c ^= 0x6d;
                    break;
                case 3:
                    c ^= 0xe;
                    break;
                default:
                    c ^= 0x3b;
            }
            encoded1[i] = c;
        }
        strings[1] = new String(encoded1).intern();
    }

}
