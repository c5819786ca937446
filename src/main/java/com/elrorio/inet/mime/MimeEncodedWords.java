/*
 * Encodes a string into words that fit a line limit, and decodes such words back into text, using
 * entries of a string table as each word's markers and separators. encodeWithLimit builds the
 * whole word with encodeWord. If that word is too long, it splits the input into the longest runs
 * whose word still fits. decodeAll pairs start-marker positions from findStartPositions with
 * end-marker positions from findEndPositions, checks each span against two patterns, and replaces
 * it with the output of decodeWord. decodeWord and decodeLeadingWord both split a word into
 * charset, one-letter encoding and text, look up a codec by that letter, and build a String from
 * the decoded bytes in that charset.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.codec.Base64Codec;
import com.elrorio.inet.codec.Codec;
import com.elrorio.inet.codec.CodecFactory;
import com.elrorio.inet.encoding.QDecoder;

import java.io.UnsupportedEncodingException;
import java.util.Vector;
import java.util.regex.Pattern;

public class MimeEncodedWords {

    /**
     * Table built once at class load through unmask. Every method here reads markers, separators
     * and patterns from it by index, so the order of entries must not change.
     */
    private static final String[] STRINGS = {
            unmask(""),
            unmask(""),
            unmask(""),
            unmask(""),
            unmask(""),
            unmask(""),
            unmask(""),
            unmask(""),
            unmask(""),
            unmask(""),
            unmask("")
    };

    // Reverses the XOR masking applied to the string table.
    private static String unmask(String masked) {
        // Each character is XORed with a key picked by its position modulo 5, so the five keys
        // repeat; for example, position 7 gives 7 % 5 = 2 and uses key 5.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal table entries share one String instance.
        return new String(chars).intern();
    }

    /**
     * aSpace is the number of columns already used on the line, and 75 is the limit a word must
     * fit under.
     */
    public static String encodeWithLimit(String aString, String aEncoding, int aSpace) throws UnsupportedEncodingException {
        // With 75 or more columns used, no room is left, so the call fails before any encoding.
        if (aSpace >= 75) {
            throw new UnsupportedEncodingException(STRINGS[10]);
        }
        String s = encodeWord(aString, aEncoding);
        // From here aSpace holds the room left: with 20 columns used, 55 remain, and every word
        // must be strictly shorter than that.
        aSpace = 75 - aSpace;
        // Encodings that are written as-is get no separator between chunks.
        boolean unencoded = aEncoding.equalsIgnoreCase(STRINGS[5]) || aEncoding.equalsIgnoreCase(STRINGS[4]);

        // Only an oversized whole word is split; otherwise the single word from encodeWord is
        // returned.
        if (s.length() >= aSpace) {
            StringBuffer stringBuffer = new StringBuffer();
            char[]       chars        = aString.toCharArray();

            int start = 0;

            outer:
            while (true) {
                // i is the length of the current chunk, starting at one so that each chunk holds
                // at least one character.
                int i = 1;

                while (i <= chars.length - start) {
                    // a single character that does not fit is still written as a word of its own
                    if (i > 1 && encodeWord(new String(chars, start, i), aEncoding).length() >= aSpace) {
                        // Drop the character that made the word too long, so the chunk is the
                        // longest one that fits. With 55 left, if 10 characters encode to 56, then
                        // 9 are used.
                        i--;
                        String word = encodeWord(new String(chars, start, i), aEncoding);
                        // The next chunk starts after this one, and the outer loop begins again
                        // with i at one.
                        start += i;
                        stringBuffer.append(word);

                        if (!unencoded) {
                            stringBuffer.append(" ");
                        }
                        break;
                    }

                    // At the end of the input, the last chunk is written with no trailing
                    // separator and both loops end.
                    if (start + i == chars.length) {
                        stringBuffer.append(encodeWord(new String(chars, start, i), aEncoding));
                        s = stringBuffer.toString();
                        break outer;
                    }

                    i++;
                }
            }
        }

        return s;
    }

    /**
     * A null encoding, or one equal to table entry 4 or 5, returns the text unchanged. Any other
     * value is used as a charset name to wrap the encoded text.
     */
    private static String encodeWord(String aString, String aEncoding) throws UnsupportedEncodingException {
        StringBuffer stringBuffer = new StringBuffer();

        if (aEncoding == null) {
            stringBuffer.append(aString);
            return stringBuffer.toString();
        }

        if (aEncoding.equalsIgnoreCase(STRINGS[4])) {
            stringBuffer.append(aString);
            return stringBuffer.toString();
        }

        if (!aEncoding.equalsIgnoreCase(STRINGS[5])) {
            Base64Codec encoder = new Base64Codec();
            stringBuffer.append(STRINGS[3]);
            stringBuffer.append(aEncoding);
            stringBuffer.append(STRINGS[2]);
            // The charset name goes to String.getBytes, so an unknown name throws
            // UnsupportedEncodingException to the caller.
            char[] encoded = encoder.encode(aString.getBytes(aEncoding));
            stringBuffer.append(new String(encoded));
            stringBuffer.append(STRINGS[0]);
        } else {
            stringBuffer.append(aString);
        }

        return stringBuffer.toString();
    }

    public static String decodeLeadingWord(String aLeadStr) throws UnsupportedEncodingException {
        byte[] bytes = null;

        int start = aLeadStr.indexOf(STRINGS[3]);
        // end points two characters past the first end marker found after the start.
        int end   = aLeadStr.indexOf(STRINGS[0], start) + 2;

        // Extend over encoded words that follow without whitespace in between.
        while (true) {
            try {
                // Reading past the string throws, and the catch below ends the scan at the end of
                // the text.
                if (Character.isWhitespace(aLeadStr.charAt(end))) {
                    break;
                }
            } catch (IndexOutOfBoundsException e) {
                break;
            }

            // Each pass jumps to the next end marker, so adjacent words with no whitespace between
            // them become one span.
            int next = aLeadStr.indexOf(STRINGS[0], end);

            if (next == -1) {
                break;
            }

            end = next + 2;
        }

        String word          = aLeadStr.substring(start, end);
        int    charsetStart  = word.indexOf("") + 1;
        int    charsetEnd    = word.indexOf("", charsetStart);
        int    encodingStart = charsetEnd + 1;
        // The text begins two characters after the encoding letter, skipping the letter and the
        // separator after it.
        int    textStart     = encodingStart + 2;
        int    textEnd       = word.indexOf(STRINGS[0], textStart);
        String charset       = word.substring(charsetStart, charsetEnd);
        // Only one character is taken as the encoding name passed to CodecFactory.
        String encoding      = word.substring(encodingStart, encodingStart + 1);
        String text          = word.substring(textStart, textEnd);
        Codec codec = CodecFactory.getCodec(encoding);

        if (codec instanceof QDecoder && text.indexOf("") != -1) {
            char[]       chars        = text.toCharArray();
            StringBuffer stringBuffer = new StringBuffer();

            for (int i = 0; i < chars.length; i++) {
                char ch = chars[i];

                // Code 95 is the underscore; in the QDecoder path, each underscore is replaced
                // with table entry 1 before decoding.
                if (ch != 95) {
                    stringBuffer.append(ch);
                } else {
                    stringBuffer.append(STRINGS[1]);
                }
            }

            text = stringBuffer.toString();
        }

        // An unknown encoding letter gives no codec, and the bytes then stay unset.
        if (codec != null) {
            try {
                bytes = codec.decode(text.toCharArray());
            } catch (Exception e) {
                // a failed decode leaves the bytes unset
            }
        }

        // Unlike decodeWord, nothing here catches failures, so an unknown charset raises
        // UnsupportedEncodingException to the caller.
        return new String(bytes, charset);
    }

    public static String decodeAll(String aString) {
        // The result starts as the input with every regex match of entry 8 replaced by entry 7.
        // Positions, however, are still taken from the original string.
        String result = new String(aString.replaceAll(STRINGS[8], STRINGS[7]));
        Vector starts = findStartPositions(aString);
        Vector ends   = findEndPositions(aString);
        // index holds the end of the last word replaced, so later spans starting before it are
        // skipped.
        int    index = 0;
        Pattern pattern = Pattern.compile(STRINGS[6], Pattern.CASE_INSENSITIVE);
        Pattern pattern2 = Pattern.compile(STRINGS[9], Pattern.CASE_INSENSITIVE);

        // Every start position is paired with every end position at or after it.
        for (int i = 0; i < starts.size(); i++) {
            int wordStart = (Integer) starts.get(i);

            for (int j = 0; j < ends.size(); j++) {
                int wordEnd = (Integer) ends.get(j);

                if (wordEnd < wordStart) {
                    continue;
                }

                // Spans of fewer than seven characters between the markers are ignored.
                if (wordEnd - wordStart >= 7) {
                    // The +2 takes in the two characters of the end marker.
                    String word = aString.substring(wordStart, wordEnd + 2);

                    // skip words overlapping one that was already replaced
                    if (wordStart < index) {
                        continue;
                    }

                    // A word is used if it matches either pattern, ignoring case. String.replace
                    // swaps every copy of it in the result, not just this one.
                    if (pattern.matcher(word).matches() || pattern2.matcher(word).matches()) {
                        index  = wordEnd;
                        result = result.replace(word, decodeWord(word));
                    }
                }
            }
        }

        return result;
    }

    public static String decodeWord(String aWord) {
        byte[] bytes = null;

        // Parses the same fields as decodeLeadingWord, but from a single word passed in whole.
        int    charsetStart  = aWord.indexOf("") + 1;
        int    charsetEnd    = aWord.indexOf("", charsetStart);
        int    encodingStart = charsetEnd + 1;
        int    textStart     = encodingStart + 2;
        int    textEnd       = aWord.indexOf(STRINGS[0], textStart);
        String charset       = aWord.substring(charsetStart, charsetEnd);
        String encoding      = aWord.substring(encodingStart, encodingStart + 1);
        String text          = aWord.substring(textStart, textEnd);
        Codec codec = CodecFactory.getCodec(encoding);

        if (codec instanceof QDecoder && text.indexOf("") != -1) {
            char[]       chars        = text.toCharArray();
            StringBuffer stringBuffer = new StringBuffer();

            for (int i = 0; i < chars.length; i++) {
                char ch = chars[i];

                if (ch != 95) {
                    stringBuffer.append(ch);
                } else {
                    stringBuffer.append(STRINGS[1]);
                }
            }

            text = stringBuffer.toString();
        }

        if (codec != null) {
            try {
                bytes = codec.decode(text.toCharArray());
            } catch (Exception e) {
                // a failed decode leaves the bytes unset; the raw word is returned below
            }
        }

        // Any failure falls back to the word as given: unset bytes from a missing codec or failed
        // decode, or an unknown charset.
        try {
            return new String(bytes, charset);
        } catch (Exception e) {
            return aWord;
        }
    }

    /**
     * Collects every index of the end marker. Each search resumes past the marker's length, so
     * overlapping matches are not counted.
     */
    private static Vector findEndPositions(String aText) {
        String marker    = STRINGS[0];
        Vector positions = new Vector();
        int    pos       = aText.indexOf(marker);

        while (pos < aText.length()) {
            // indexOf returns -1 when no more markers exist, which ends the scan.
            if (pos == -1) {
                return positions;
            }

            positions.add(new Integer(pos));
            pos = aText.indexOf(marker, pos + marker.length());
        }

        return positions;
    }

    /**
     * Same scan as findEndPositions, but for the start marker, table entry 3.
     */
    private static Vector findStartPositions(String aText) {
        String marker    = STRINGS[3];
        Vector positions = new Vector();
        int    pos       = aText.indexOf(marker);

        while (pos < aText.length()) {
            if (pos == -1) {
                return positions;
            }

            positions.add(new Integer(pos));
            pos = aText.indexOf(marker, pos + marker.length());
        }

        return positions;
    }

}
