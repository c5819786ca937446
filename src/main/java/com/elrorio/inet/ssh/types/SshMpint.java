package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * The SSH <code>mpint</code> type (RFC 4251, section 5): a string holding the
 * two's complement, most significant byte first; zero is the empty string.
 */
public final class SshMpint {

    private SshMpint() {
    }

    public static BigInteger readValue(InputStream in) throws IOException {
        byte[] bytes = SshString.readValue(in);
        // An empty string is zero. Otherwise the top bit gives the sign, so the single byte 0x80
        // reads as -128.
        return bytes.length == 0 ? BigInteger.ZERO : new BigInteger(bytes);
    }

    public static void writeValue(BigInteger value, OutputStream out) throws IOException {
        // Zero must be written as the empty string, because toByteArray would give one zero byte.
        // 128 is written as 00 80 so that it stays positive.
        SshString.writeValue(value.signum() == 0 ? new byte[0] : value.toByteArray(), out);
    }
}
