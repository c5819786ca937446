package com.elrorio.inet.mime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.codec.Base64Codec;
import org.junit.jupiter.api.Test;

class ParameterizedHeaderTest {

    @Test
    void longValueIsSplitIntoEncodedWordsWithinTheLineLimit() throws Exception {
        String text = "\u00e9t\u00e9 " + "0123456789".repeat(4);
        ParameterizedHeader header = new ParameterizedHeader("Subject", text, "UTF-8");
        // the encoded-word delimiters are blank hidden strings: each word is the charset and base64
        String[] words = header.value.split(" ");
        StringBuilder decoded = new StringBuilder();
        for (String word : words) {
            assertTrue(word.length() < 75 - "Subject".length() - 2, word);
            assertTrue(word.startsWith("UTF-8"), word);
            decoded.append(new String(new Base64Codec().decode(word.substring(5).toCharArray()), "UTF-8"));
        }
        assertEquals(2, words.length);
        assertEquals(text, decoded.toString());
    }
}
