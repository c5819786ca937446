/*
 * Wraps another output stream, forwarding every write, flush and close to it while adding the
 * bytes passed on to a running long total that getCount reports. The total is updated only after
 * the wrapped write returns, so a write that throws is not counted.
 */
package com.elrorio.io.stream;

import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends OutputStream {

    private static final String[] STRINGS = {decode(""), decode(""), decode("")};

    private final OutputStream out;

    private long bytesWritten;

    public CountingOutputStream(OutputStream out) {
        Preconditions.checkNotNull(out);
        this.out = out;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        bytesWritten++;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        // Adds len as requested rather than a measured amount, because OutputStream.write either
        // writes every requested byte or throws.
        bytesWritten += len;
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    public long getCount() {
        return bytesWritten;
    }

    @Override
    public String toString() {
        // Shows the wrapped stream, the running count and the default Object form of this
        // instance.
        return STRINGS[0] + out + STRINGS[2] + bytesWritten + STRINGS[1] + super.toString();
    }

    // XOR-decodes a string constant
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 51;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
