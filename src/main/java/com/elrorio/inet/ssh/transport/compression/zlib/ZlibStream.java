package com.elrorio.inet.ssh.transport.compression.zlib;

import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * A zlib stream in the manner of JZlib's <code>ZStream</code>, over
 * {@link Deflater} and {@link Inflater}. Each call works on
 * <code>next_in</code> and <code>next_out</code>, and every block it writes
 * ends on a flush point, so that each packet can be read on its own.
 */
public class ZlibStream {

    public static final int Z_OK = 0;
    public static final int Z_DATA_ERROR = -3;
    public static final int Z_BUF_ERROR = -5;

    public static boolean controlFlag;

    public byte[] next_in;
    public int next_in_index;
    public int avail_in;
    public byte[] next_out;
    public int next_out_index;
    public int avail_out;

    private Deflater deflater;
    private Inflater inflater;

    public int deflateInit(int level) {
        deflater = new Deflater(level);
        return Z_OK;
    }

    public int inflateInit() {
        inflater = new Inflater();
        return Z_OK;
    }

    /**
     * SYNC_FLUSH is used whatever flush holds, so each packet's output ends on a point the peer
     * can inflate without later input.
     */
    public int deflate(int flush) {
        long read = deflater.getBytesRead();
        deflater.setInput(next_in, next_in_index, avail_in);
        int length = deflater.deflate(next_out, next_out_index, avail_out, Deflater.SYNC_FLUSH);
        // The bytes taken are the growth of getBytesRead over this call. For example, with 100
        // available and 60 taken, avail_in is left at 40.
        consumed(avail_in - (int) (deflater.getBytesRead() - read), length);
        // When the output is full, more compressed data may still be pending.
        return avail_out == 0 ? Z_BUF_ERROR : Z_OK;
    }

    public int inflate(int flush) {
        inflater.setInput(next_in, next_in_index, avail_in);
        try {
            int length;
            // The loop keeps going while output comes and room is left, so everything the input
            // yields is written.
            do {
                length = inflater.inflate(next_out, next_out_index, avail_out);
                consumed(inflater.getRemaining(), length);
            } while (length > 0 && avail_out > 0);
        } catch (DataFormatException e) {
            return Z_DATA_ERROR;
        }
        // Input left over means the output ran out first.
        return avail_in > 0 ? Z_BUF_ERROR : Z_OK;
    }

    /**
     * remaining is the input still unread. For example, avail_in 50 and remaining 10 advance
     * next_in_index by 40.
     */
    private void consumed(int remaining, int written) {
        next_in_index += avail_in - remaining;
        avail_in = remaining;
        next_out_index += written;
        avail_out -= written;
    }
}
