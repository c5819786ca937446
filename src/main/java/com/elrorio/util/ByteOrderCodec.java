/*
 * Writes and reads 32-bit ints as four bytes at an offset, with one constant for each byte order.
 */
package com.elrorio.util;

/** Puts ints into bytes and gets them back, in one byte order. */
public enum ByteOrderCodec {

    BIG_ENDIAN {
        // Most significant byte first: 0x01020304 becomes 01 02 03 04.
        public byte[] putInt(int value, byte[] dest, int off) {
            dest[off] = (byte) (value >>> 24);
            dest[off + 1] = (byte) (value >>> 16);
            dest[off + 2] = (byte) (value >>> 8);
            dest[off + 3] = (byte) value;
            return dest;
        }

        public int getInt(byte[] src, int off) {
            // Masking with 0xFF stops sign extension, so byte 0x80 adds 128 rather than -128.
            return (src[off] & 0xFF) << 24 | (src[off + 1] & 0xFF) << 16 | (src[off + 2] & 0xFF) << 8 | src[off + 3] & 0xFF;
        }
    },

    LITTLE_ENDIAN {
        // Least significant byte first: 0x01020304 becomes 04 03 02 01.
        public byte[] putInt(int value, byte[] dest, int off) {
            dest[off] = (byte) value;
            dest[off + 1] = (byte) (value >>> 8);
            dest[off + 2] = (byte) (value >>> 16);
            dest[off + 3] = (byte) (value >>> 24);
            return dest;
        }

        public int getInt(byte[] src, int off) {
            return src[off] & 0xFF | (src[off + 1] & 0xFF) << 8 | (src[off + 2] & 0xFF) << 16 | (src[off + 3] & 0xFF) << 24;
        }
    };

    /** @return dest, with the 4 bytes of value at off */
    public abstract byte[] putInt(int value, byte[] dest, int off);

    /**
     * Reads the four bytes at off in the constant's byte order; off+3 must lie within src.
     */
    public abstract int getInt(byte[] src, int off);
}
