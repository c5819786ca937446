/*
 * Builds a byte string from encoded text and single bytes, then checks its length, substring
 * search, slicing and prefix test.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ByteStringBuilderTest {

    @Test
    void buildsSearchesAndSlicesBytes() throws Exception {
        ByteStringBuilder builder = new ByteStringBuilder(2);
        builder.append("HTTP/1.1 200 OK\r\n", "US-ASCII");
        builder.append((byte) 'X');
        // The status line is seventeen bytes and the appended 'X' makes eighteen, well past the
        // initial capacity of 2.
        assertEquals(18, builder.length());
        assertEquals(15, builder.indexOf("\r\n", "US-ASCII"));
        assertEquals("200", builder.slice(9, 12).toString());
        assertTrue(builder.startsWith("HTTP/", "US-ASCII"));
        assertEquals(-1, builder.indexOf("\n\n", "US-ASCII"));
        // In "aaab" the attempt at 0 fails on the third byte, so the search must retry from 1
        // instead of skipping past the partial match.
        assertEquals(1, new ByteStringBuilder("aaab".getBytes("US-ASCII")).indexOf("aab", "US-ASCII"));
    }
}
