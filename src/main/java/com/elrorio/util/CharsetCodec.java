package com.elrorio.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/** String tests, splitting and decoding of bytes in a named charset. */
public class CharsetCodec {

    private CharsetCodec() {
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    /** true when s holds a character other than white space */
    public static boolean hasText(String s) {
        return s != null && s.trim().length() > 0;
    }

    /**
     * Splits s at each occurrence of delimiter; empty parts are kept only
     * with keepEmpty (an MLSD fact list ends in its delimiter).
     */
    public static String[] split(String s, String delimiter, boolean keepEmpty) {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int index;
        // An empty delimiter matches nowhere, so s comes back whole.
        while (delimiter.length() > 0 && (index = s.indexOf(delimiter, start)) >= 0) {
            if (keepEmpty || index > start) {
                parts.add(s.substring(start, index));
            }
            // The search restarts after the delimiter, so matches never overlap.
            start = index + delimiter.length();
        }
        // Example: "a;b;" split at ";" gives [a, b, ""] with keepEmpty and [a, b] without it.
        if (keepEmpty || start < s.length()) {
            parts.add(s.substring(start));
        }
        return parts.toArray(new String[parts.size()]);
    }

    /** Decodes bytes in the named charset, or the platform's when it is unknown. */
    public static String decode(byte[] bytes, int offset, int length, String charset) {
        try {
            return new String(bytes, offset, length, charset);
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform charset. Only an unknown charset name reaches this line.
            return new String(bytes, offset, length);
        }
    }
}
