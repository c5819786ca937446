/*
 * Wraps a stream and adds up the bytes its read calls return, passing available and close straight
 * to the wrapped stream; getCount gives the running total.
 */
package com.elrorio.util.io;

import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends InputStream {

    private final InputStream in;

    private long count;

    public CountingInputStream(InputStream in) {
        Preconditions.checkNotNull(in);
        this.in = in;
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        // End of stream gives -1, which is not counted.
        if (b >= 0) count++;
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int read = in.read(b, off, len);
        // Only a positive result adds, so -1 at end of stream leaves the count unchanged.
        if (read > 0) count += read;
        return read;
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    public long getCount() {
        return count;
    }
}
