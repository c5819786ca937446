/*
 * Collects written bytes in an array that grows as needed, with count marking how many bytes at
 * its front are valid. Both write methods grow the array through ensureCapacity before copying,
 * then advance count. The accessors hand out the live array and count directly, and reset only
 * rewinds count, so bytes past count may be stale leftovers.
 */
package com.elrorio.io.stream;

import com.elrorio.util.ArrayUtils;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class ByteArrayOutput extends OutputStream {

    private static final String[] STRINGS = {decode(""), decode(""), decode(""), decode("")};

    private byte[] buffer;
    private int count;

    // region Constructors
    public ByteArrayOutput(byte[] buffer, int count) {
        Preconditions.checkNotNull(buffer);
        this.buffer = buffer;
        // Count may lie anywhere from 0 to the array length, so a caller can pass in a partly
        // filled array and keep appending after its existing bytes.
        Preconditions.checkRange(count, 0L, buffer.length, STRINGS[0]);
        this.count = count;
    }

    public ByteArrayOutput(byte[] buffer) {
        this(buffer, 0);
    }

    public ByteArrayOutput(int size) {
        this(new byte[size]);
    }

    public ByteArrayOutput() {
        this(32);
    }
    // endregion

    @Override
    public void write(int b) {
        int newSize = count + 1;
        ensureCapacity(newSize);
        buffer[count] = (byte) b;
        count = newSize;
    }

    @Override
    public void write(byte[] bytes, int off, int len) {
        int newSize = count + len;
        ensureCapacity(newSize);
        System.arraycopy(bytes, off, buffer, count, len);
        count = newSize;
    }

    // region Accessors
    @Override
    public void close() {
    }

    public byte[] getBuffer() {
        // Returns the live array, not a copy. It may be longer than count and is replaced whenever
        // the buffer grows, so fetch it again after writing.
        return buffer;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        Preconditions.checkRange(count, 0L, buffer.length - 1, STRINGS[0]);
        this.count = count;
    }
    // endregion

    public int size() {
        return count;
    }

    public void reset() {
        // Keeps the array and its contents, so capacity is reused and old bytes are overwritten by
        // later writes.
        count = 0;
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(buffer, 0, count);
    }

    public byte[] toByteArray() {
        return ArrayUtils.slice(buffer, 0, count);
    }

    // region Accessors: convenience
    public boolean isEmpty() {
        return size() == 0;
    }
    // endregion

    @Override
    public String toString() {
        // The hex dump covers the whole array, including unused bytes past count.
        return STRINGS[3] + ArrayUtils.toHexString(buffer) + STRINGS[2] + count + STRINGS[1] + super.toString();
    }

    public String asString(String encoding) throws UnsupportedEncodingException {
        return new String(buffer, 0, count, encoding);
    }

    private void ensureCapacity(int minCapacity) {
        if (minCapacity <= buffer.length) {
            return;
        }

        // Doubling keeps growth amortised: a 32-byte buffer needing 33 grows to 64, while one
        // write needing 100 grows it straight to 100.
        int newCapacity = Math.max(buffer.length << 1, minCapacity);
        byte[] newbuf = new byte[newCapacity];
        // Only the first count bytes are requested for copying into the larger array, since
        // anything past count is not valid data.
        buffer = ArrayUtils.copyRange(buffer, 0, newbuf, 0, count);
    }

    // XOR-decodes a string constant
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 88;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
