package com.elrorio.inet.codec;

import com.elrorio.inet.encoding.QDecoder;

/**
 * Finds the codec for a content transfer encoding (RFC 2045) or for the
 * one-letter encoding of an RFC 2047 encoded word.
 */
public class CodecFactory {

    /**
     * @param encoding "base64" or "B", "quoted-printable" or "Q", in any case
     * @return the codec, or null for an identity encoding (7bit, 8bit, binary),
     *         an unknown one or null
     */
    public static Codec getCodec(String encoding) {
        if (encoding == null) {
            return null;
        }
        // Trimming lets header values with surrounding spaces still match.
        String name = encoding.trim();
        if (name.equalsIgnoreCase("base64") || name.equalsIgnoreCase("B")) {
            return new Base64Codec();
        }
        if (name.equalsIgnoreCase("quoted-printable") || name.equalsIgnoreCase("Q")) {
            // One class serves both names; a caller decoding a Q word must turn '_' back into
            // spaces first.
            return new QDecoder();
        }
        return null;
    }
}
