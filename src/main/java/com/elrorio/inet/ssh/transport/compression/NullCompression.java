/*
 * Compression that leaves data unchanged. The whole-array update returns the array it was given,
 * and the ranged update returns a new array holding just the requested slice.
 */
package com.elrorio.inet.ssh.transport.compression;

import com.elrorio.util.Preconditions;

public final class NullCompression extends Compression {

    public static final String ALGORITHM;

    static {
        // Builds ALGORITHM by XORing each character with one of five keys picked by its index mod
        // 5.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int i = 0;
        char[] chars1 = chars;

        while (length > i) {
            char[] chars2 = chars1;
            int i1 = i;
            char c = chars2[i1];
            int i2;
            switch (i % 5) {
                case 0:
                    i2 = 105;
                    break;
                case 1:
                    i2 = 19;
                    break;
                case 2:
                    i2 = 108;
                    break;
                case 3:
                    i2 = 39;
                    break;
                default:
                    i2 = 92;
            }

            chars2[i1] = (char) (c ^ i2);
            i += 1;
        }

        ALGORITHM = (new String(chars1)).intern();
    }

    public NullCompression() {
        super(ALGORITHM);
    }

    @Override
    public byte[] update(byte[] buffer) {
        // Returns the caller's own array, so a later write through either reference is visible
        // through the other.
        return buffer;
    }

    @Override
    public byte[] update(byte[] buffer, int offset, int length) {
        // A negative length throws NegativeArraySizeException here, and a range that runs past the
        // buffer makes arraycopy throw IndexOutOfBoundsException.
        int counter = count;
        byte[] copy = new byte[length];
        System.arraycopy(buffer, offset, copy, 0, copy.length);
        // count goes up by one only when Preconditions.controlFlag is non-zero; the copy is
        // returned either way.
        if (Preconditions.controlFlag != 0) {
            count = counter + 1;
        }

        return copy;
    }
}
