/*
 * Reads big-endian values one after another from a stream wrapped in a DataInputStream. It handles
 * 32-bit ints, byte strings prefixed by a 32-bit byte count, and multiple-precision integers
 * prefixed by a 32-bit bit count. Every read consumes the stream, so callers must read fields in
 * the order they were written. Bad length prefixes come back as IOException.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.util.Preconditions;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {

    private final DataInputStream input;
    private static final String errorMessage;
    private static final String charset;

    public DataReader(InputStream input) {
        Preconditions.checkNotNull(input);

        this.input = new DataInputStream(input);
    }

    public int readInt() throws IOException {
        return input.readInt();
    }

    public byte[] readStringAsByteArray() throws IOException {
        try {
            // A negative count throws NegativeArraySizeException and a huge one may throw
            // OutOfMemoryError; both become IOException below, so a corrupt prefix fails the read.
            // readFully throws EOFException if fewer bytes remain than the prefix claims.
            byte[] data = new byte[input.readInt()];
            input.readFully(data);
            return data;
        } catch (NegativeArraySizeException e) {
            throw new IOException(errorMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }
    }

    public String readString() throws IOException {
        return new String(readStringAsByteArray(), charset);
    }

    public BigInteger readMpint() throws IOException {
        // The length prefix is given in bits
        int length = (readInt() + 7) / 8;
        if (SSHComFormat.flag == 0) {
            // A zero length returns zero at once, built from a one-byte zero array, without
            // reading any data.
            if (length == 0)
                return new BigInteger(new byte[1]);
        }
        try {
            byte[] data = new byte[length];
            input.readFully(data);
            // The stored bytes are an unsigned magnitude, and BigInteger reads bytes as two's
            // complement, so a sign byte may be needed first.
            return new BigInteger(padSignByte(data));
        } catch (NegativeArraySizeException e) {
            throw new IOException(errorMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }
    }

    // Prepends a zero byte so that a set high bit is not read as a negative sign
    private byte[] padSignByte(byte data[]) {
        if (SSHComFormat.flag == 0) {
            // An empty array is returned as is, because the check below reads data[0].
            if (data.length < 1)
                return data;
            if (SSHComFormat.flag == 0) {
                // For example, {0x80} has data[0] = -128; it becomes {0x00, 0x80}, which reads as
                // 128 instead of -128.
                if (data[0] < 0) {
                    byte padded[] = new byte[data.length + 1];
                    System.arraycopy(data, 0, padded, 1, data.length);
                    return padded;
                }
            }
            return data;
        }
        return data;
    }

    static {
        errorMessage = new String("".toCharArray()).intern();
        charset = new String("".toCharArray()).intern();
    }
}
