/*
 * Checks that a line reader strips CRLF or LF endings, returns a final unterminated line and then
 * null, and consumes nothing past each line.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import org.junit.jupiter.api.Test;

class LineReaderTest {

    @Test
    void readsLinesWithoutTakingWhatFollows() throws Exception {
        ByteArrayInputStream in = new ByteArrayInputStream("HTTP/1.1 200 OK\r\nA: b\n\r\nbody".getBytes());
        LineReader reader = new LineReader(in);
        assertEquals("HTTP/1.1 200 OK", reader.readLine());
        // Reading 'A' straight from the stream proves the reader did not read ahead, so its next
        // line starts at ": b".
        assertEquals('A', in.read());
        assertEquals(": b", reader.readLine());
        // The CRLF right after "A: b\n" forms an empty line.
        assertEquals("", reader.readLine());
        assertEquals("body", reader.readLine());
        assertNull(reader.readLine());
    }
}
