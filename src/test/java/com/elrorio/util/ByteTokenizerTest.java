/*
 * Checks how a byte tokenizer splits at a whole delimiter sequence or at any single delimiter
 * byte, and which empty tokens and delimiters it returns.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import org.junit.jupiter.api.Test;

class ByteTokenizerTest {

    /**
     * Drains the tokenizer into strings so that whole token sequences can be compared at once.
     */
    private static List<String> tokens(ByteTokenizer tokenizer) {
        List<String> result = new ArrayList<>();
        while (tokenizer.hasMoreElements()) {
            result.add(tokenizer.nextElement().toString());
        }
        return result;
    }

    private static ByteStringBuilder bytes(String s) {
        return new ByteStringBuilder(s.getBytes());
    }

    @Test
    void splitsAtSequenceOrAnyByteKeepingLeadingEmptyToken() {
        byte[] crlf = {'\r', '\n'};
        // Here CRLF splits only as a pair, so the lone \r and \n stay inside a token. The leading
        // empty token is kept, and so is the empty token between the last two pairs, but nothing
        // follows the final pair.
        assertEquals(List.of("", "preamble", "a\rb\nc", ""),
                tokens(new ByteTokenizer(bytes("\r\npreamble\r\na\rb\nc\r\n\r\n"), crlf, true, false)));
        // With the two-argument form, \r and \n each split on their own. "\na\r\rb\n" gives a
        // leading empty token, "a", the empty token between the two \r, and "b".
        assertEquals(List.of("", "a", "", "b"), tokens(new ByteTokenizer(bytes("\na\r\rb\n"), crlf)));
        // The final flag set to true returns the delimiter ";" as a token of its own.
        assertEquals(List.of("a", ";", "b"), tokens(new ByteTokenizer(bytes("a;b"), new byte[] {';'}, false, true)));
        // Even an empty input yields one empty token, and asking for another after it throws
        // NoSuchElementException.
        ByteTokenizer empty = new ByteTokenizer(bytes(""), crlf, true);
        assertEquals(List.of(""), tokens(empty));
        assertThrows(NoSuchElementException.class, empty::nextToken);
    }
}
