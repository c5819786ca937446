package com.elrorio.inet.codec;

import java.util.Base64;

/**
 * The base64 encoding (RFC 2045 section 6.8, the "B" encoding of RFC 2047).
 * Encoded text has no line breaks; line breaks are ignored when decoding.
 */
public class Base64Codec implements Codec {

    public char[] encode(byte[] data) {
        // The basic encoder writes no line breaks, so even long output stays on one line.
        return Base64.getEncoder().encodeToString(data).toCharArray();
    }

    public byte[] decode(char[] data) {
        // The MIME decoder skips line breaks and any other characters outside the base64 alphabet.
        return Base64.getMimeDecoder().decode(new String(data));
    }
}
