/*
 * Builds an eight-byte big-endian value from two uint32 halves, high half first.
 */
package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH <code>uint64</code> type (RFC 4251, section 5): eight bytes, most significant first.
 */
public final class SshUint64 {

    private SshUint64() {
    }

    public static long readLongFrom(InputStream in) throws IOException {
        // Java evaluates the left operand first, so the high half is read first; both halves are
        // unsigned, so no sign bits pollute the OR.
        return SshUint32.readLongFrom(in) << 32 | SshUint32.readLongFrom(in);
    }

    public static void writeLongTo(long value, OutputStream out) throws IOException {
        // The >>> shift fills with zeros, and writeLongTo keeps each half's low 32 bits.
        SshUint32.writeLongTo(value >>> 32, out);
        SshUint32.writeLongTo(value, out);
    }
}
