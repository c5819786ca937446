/*
 * Encodes a boolean as one byte through SshByte: writing sends 1 or 0, and reading treats any
 * nonzero byte as true, so 2 reads as true. The two shared instances serve callers wanting an
 * object, while the static methods work on plain booleans.
 */
package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH <code>boolean</code> type (RFC 4251, section 5): one byte, zero for false.
 */
public final class SshBoolean {

    public static final SshBoolean TRUE = new SshBoolean(true);
    public static final SshBoolean FALSE = new SshBoolean(false);

    private final boolean value;

    private SshBoolean(boolean value) {
        this.value = value;
    }

    public boolean booleanValue() {
        return value;
    }

    public void writeTo(OutputStream out) throws IOException {
        writeBooleanTo(value, out);
    }

    public static boolean readBooleanFrom(InputStream in) throws IOException {
        return SshByte.readIntFrom(in) != 0;
    }

    public static void writeBooleanTo(boolean value, OutputStream out) throws IOException {
        SshByte.writeIntTo(value ? 1 : 0, out);
    }
}
