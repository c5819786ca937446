/*
 * Encodes bytes as quoted-printable text: printable ASCII other than '=' stays as is, other bytes
 * become '=' and two upper-case hex digits, and lines wrap with soft breaks; decode reverses this
 * and drops the soft breaks.
 */
package com.elrorio.inet.encoding;

import com.elrorio.inet.codec.Codec;

import java.io.ByteArrayOutputStream;

/**
 * The quoted-printable encoding (RFC 2045 section 6.7), which also decodes the
 * "Q" encoding of RFC 2047 once its '_' are turned back into spaces.
 */
public class QDecoder implements Codec {

    /**
     * encode breaks once a line would pass 75 characters, leaving the 76th column for the '='.
     */
    private static final int LINE_LENGTH = 76;

    public char[] encode(byte[] data) {
        StringBuffer out = new StringBuffer();
        int column = 0;
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xff;
            if (b == '\r' && i + 1 < data.length && data[i + 1] == '\n') {
                out.append("\r\n");
                column = 0;
                i++;
                continue;
            }
            // Space and tab stay literal only when followed by data other than CR; at the end of
            // the data or before CR they are hex-encoded.
            boolean lineEnd = i + 1 == data.length || data[i + 1] == '\r';
            String token;
            if ((b > 32 && b < 127 && b != '=') || ((b == ' ' || b == '\t') && !lineEnd)) {
                token = String.valueOf((char) b);
            } else {
                // For '=' (61), 61 >> 4 is 3 and 61 & 0xf is 13, giving "=3D".
                token = "=" + Character.toUpperCase(Character.forDigit(b >> 4, 16))
                        + Character.toUpperCase(Character.forDigit(b & 0xf, 16));
            }
            // soft line break: "=" ends the line, so it must fit too
            if (column + token.length() > LINE_LENGTH - 1) {
                out.append("=\r\n");
                column = 0;
            }
            out.append(token);
            column += token.length();
        }
        return out.toString().toCharArray();
    }

    public byte[] decode(char[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i++) {
            char c = data[i];
            if (c != '=') {
                out.write(c);
            } else if (i + 1 < data.length && (data[i + 1] == '\r' || data[i + 1] == '\n')) {
                // soft line break
                i++;
                // Also skips the LF of a CR LF pair.
                if (data[i] == '\r' && i + 1 < data.length && data[i + 1] == '\n') {
                    i++;
                }
            } else {
                out.write(Integer.parseInt(new String(data, i + 1, 2), 16));
                i += 2;
            }
        }
        return out.toByteArray();
    }
}
