/*
 * Decompresses data as it is written: compressed bytes passed to write are fed to an Inflater in
 * slices, and each decompressed block goes straight to the wrapped stream. flush drains whatever
 * the inflater can still produce without more input. close flushes, releases the inflater and
 * closes the wrapped stream once, after which write and flush throw.
 */
package com.elrorio.io.stream;

import com.elrorio.util.Flags;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class InflatingOutputStream extends OutputStream {

    /**
     * Also the largest slice of input handed to the inflater per setInput, whatever output buffer
     * size the constructor was given.
     */
    private static final int BUFFER_SIZE = 0x200;
    private static final int SINGLE_BYTE = 1;

    private static final String[] STRINGS = {decode(""), decode("")};

    private final OutputStream out;
    private final Inflater inflater;
    private final byte[] buffer;
    /**
     * Reused for single-byte writes so write(int) allocates nothing.
     */
    private final byte[] singleByte;

    private boolean closed;

    public InflatingOutputStream(OutputStream out, Inflater inflater, int bufferSize) {
        Preconditions.checkNotNull(out);
        this.out = out;

        Preconditions.checkNotNull(inflater);
        this.inflater = inflater;

        this.buffer = new byte[bufferSize];
        this.singleByte = new byte[SINGLE_BYTE];
    }

    public InflatingOutputStream(OutputStream out, Inflater inflater) {
        this(out, inflater, BUFFER_SIZE);
    }

    public InflatingOutputStream(OutputStream out) {
        this(out, new Inflater());
    }

    @Override
    public void close() throws IOException {
        // A second close returns quietly instead of failing in flush.
        if (closed) return;

        try {
            flush();
            inflater.end();
        } finally {
            Flags.closeQuietly(out);
            closed = true;
        }
    }

    @Override
    public void flush() throws IOException {
        ensureOpen();

        boolean done = inflater.finished();
        // nothing left to inflate, the underlying stream is not flushed
        if (done) return;
        // Stops when the inflater wants more input or yields nothing, so an incomplete compressed
        // stream flushes only what it has decoded so far.
        while (!done) {
            if (inflater.needsInput()) break;
            try {
                int bytesInflated = inflater.inflate(buffer, 0, buffer.length);
                if (bytesInflated < 1) break;

                out.write(buffer, 0, bytesInflated);
                done = inflater.finished();
            } catch (DataFormatException e) {
                throw Flags.toIOException(e);
            }
        }
        out.flush();
    }

    @Override
    public void write(int b) throws IOException {
        singleByte[0] = (byte) b;
        write(singleByte, 0, SINGLE_BYTE);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        ensureOpen();

        int remaining = len;
        while (true) {
            if (inflater.needsInput()) {
                // Returns only once every slice of b has been handed to the inflater and fully
                // drained.
                if (remaining < 1) return;

                // Example: len 1300 is fed as slices of 512, 512 and 276, each drained before the
                // next.
                int bytesToInflate = Math.min(remaining, BUFFER_SIZE);
                // The inflater reads from b directly, so each slice is fully inflated before write
                // returns and the caller may reuse b.
                inflater.setInput(b, off, bytesToInflate);

                off += bytesToInflate;
                remaining -= bytesToInflate;
            }

            try {
                int bytesInflated;
                while ((bytesInflated = inflater.inflate(buffer, 0, buffer.length)) > 0) {
                    out.write(buffer, 0, bytesInflated);
                }
            } catch (DataFormatException e) {
                throw Flags.toIOException(e);
            }

            // Once the compressed stream has ended, any bytes after its end are left unread and
            // dropped.
            if (inflater.finished()) return;

            // A preset dictionary is not supported. Without this check the loop would spin
            // forever, since the inflater then neither asks for input nor produces output.
            if (inflater.needsDictionary()) {
                throw new IOException(STRINGS[0]);
            }
        }
    }

    private void ensureOpen() throws IOException {
        if (closed) throw new IOException(STRINGS[1]);
    }

    // XOR-decodes a string constant
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 70;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
