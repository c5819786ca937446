/*
 * Reads and writes a single raw byte; writing sends only the low eight bits of the int, as
 * OutputStream.write does, so 256 goes out as 0.
 */
package com.elrorio.inet.ssh.types;

import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH <code>byte</code> type (RFC 4251, section 5).
 */
public final class SshByte {

    private SshByte() {
    }

    public static int readIntFrom(InputStream in) throws IOException {
        return Flags.readUnsignedByte(in);
    }

    public static void writeIntTo(int value, OutputStream out) throws IOException {
        out.write(value);
    }
}
