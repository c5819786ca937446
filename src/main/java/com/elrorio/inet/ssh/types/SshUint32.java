/*
 * Converts between ints and four big-endian bytes, either in a buffer at an offset or on a stream.
 * The long variants keep values above 2147483647 positive when read.
 */
package com.elrorio.inet.ssh.types;

import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH <code>uint32</code> type (RFC 4251, section 5): four bytes, most significant first.
 */
public final class SshUint32 {

    private SshUint32() {
    }

    public static void store(int value, byte[] buffer, int offset) {
        buffer[offset] = (byte) (value >>> 24);
        buffer[offset + 1] = (byte) (value >>> 16);
        buffer[offset + 2] = (byte) (value >>> 8);
        buffer[offset + 3] = (byte) value;
    }

    public static int load(byte[] buffer, int offset) {
        // Masking each byte with 0xff stops sign extension; without it, byte 0x80 would become
        // 0xFFFFFF80 and overwrite the higher bytes in the OR.
        return (buffer[offset] & 0xff) << 24 | (buffer[offset + 1] & 0xff) << 16
                | (buffer[offset + 2] & 0xff) << 8 | buffer[offset + 3] & 0xff;
    }

    public static int readIntFrom(InputStream in) throws IOException {
        return load(Flags.readFully(new byte[4], in), 0);
    }

    public static long readLongFrom(InputStream in) throws IOException {
        // For example, bytes FF FF FF FF load as int -1, and the mask turns that into 4294967295.
        return readIntFrom(in) & 0xffffffffL;
    }

    public static void writeIntTo(int value, OutputStream out) throws IOException {
        byte[] bytes = new byte[4];
        store(value, bytes, 0);
        out.write(bytes);
    }

    public static void writeLongTo(long value, OutputStream out) throws IOException {
        // The cast keeps only the low 32 bits, so 4294967296 is written as 0.
        writeIntTo((int) value, out);
    }
}
