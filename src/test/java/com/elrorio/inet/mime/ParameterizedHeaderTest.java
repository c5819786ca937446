package com.elrorio.inet.mime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.codec.Base64Codec;
import java.time.Duration;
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
            // A word must fit within 75 minus the header name and ": ", which leaves under 66
            // characters for "Subject".
            assertTrue(word.length() < 75 - "Subject".length() - 2, word);
            assertTrue(word.startsWith("UTF-8"), word);
            // substring(5) skips the "UTF-8" prefix and leaves the base64 text.
            decoded.append(new String(new Base64Codec().decode(word.substring(5).toCharArray()), "UTF-8"));
        }
        assertEquals(2, words.length);
        assertEquals(text, decoded.toString());

        // under a long name not even one character fits: each goes into a word of its own
        ParameterizedHeader longName = assertTimeoutPreemptively(Duration.ofSeconds(5),
            () -> new ParameterizedHeader("X-" + "N".repeat(64), "\u00e9t\u00e9", "UTF-8"));
        // There are three words, one per character of "été". The timeout ends the test if
        // splitting never finishes.
        assertEquals(3, longName.value.split(" ").length);
    }

    @Test
    void messageThatCannotBeParsedIsRefused() {
        // parsing stops at the blank header separator; the caller is told
        assertThrows(HeaderException.class, () -> new MimeMessage("Subject: hi\r\n\r\nbody".getBytes()));
    }
}
