package com.elrorio.inet.codec;

/**
 * A content transfer encoding (RFC 2045) that turns bytes into text and back.
 */
public interface Codec {

    /**
     * Turns bytes into the encoded text.
     */
    char[] encode(byte[] data);

    /**
     * The inverse of encode, for text in this encoding.
     */
    byte[] decode(char[] data);
}
