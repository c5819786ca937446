/*
 * Encodes byte strings as a four-byte SshUint32 length followed by the bytes. The String overloads
 * convert text through a named charset.
 */
package com.elrorio.inet.ssh.types;

import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH <code>string</code> type (RFC 4251, section 5): a uint32 length, then the bytes.
 */
public final class SshString {

    private SshString() {
    }

    public static byte[] readValue(InputStream in) throws IOException {
        long length = SshUint32.readLongFrom(in);
        // The length arrives unsigned, up to 4294967295. Anything above Integer.MAX_VALUE - 8 is
        // refused before allocation, so the int cast below can never turn negative.
        if (length > Integer.MAX_VALUE - 8) {
            throw new IOException(String.valueOf(length));
        }
        return Flags.readFully(new byte[(int) length], in);
    }

    public static String readValue(InputStream in, String encoding) throws IOException {
        return new String(readValue(in), encoding);
    }

    public static void writeValue(byte[] value, OutputStream out) throws IOException {
        // An array length is never negative, so the signed int write gives the same four bytes as
        // a uint32.
        SshUint32.writeIntTo(value.length, out);
        out.write(value);
    }

    public static void writeValue(String value, String encoding, OutputStream out) throws IOException {
        writeValue(value.getBytes(encoding), out);
    }
}
