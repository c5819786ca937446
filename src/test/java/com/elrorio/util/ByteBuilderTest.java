/*
 * Exercises a growable byte buffer through writes, inserts, deletes, overwrites and slices,
 * checking the decoded text after each edit. It then checks that searches stop at the written
 * length, and that a terminator reader restarts matching when a partial terminator breaks off.
 * Each test builds its own buffer, so no state is shared.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

class ByteBuilderTest {

    /**
     * US-ASCII maps each character to exactly one byte, so the offsets in the assertions match
     * character positions.
     */
    private static byte[] ascii(String s) throws Exception {
        return s.getBytes("US-ASCII");
    }

    @Test
    void growsAndEditsBytes() throws Exception {
        // A starting capacity of zero makes the very first write grow the storage.
        ByteBuilder builder = new ByteBuilder(0);
        builder.writeBytes(ascii("hello world")).writeByte((byte) '!');
        // Inserting the one-byte comma at offset 5 shifts " world!" right, so "world" then runs
        // from 7 to the exclusive end 12.
        builder.insertBytes(5, ascii(","), 0, 1);
        assertEquals("hello, world!", builder.decode("US-ASCII"));
        assertArrayEquals(ascii("world"), builder.slice(7, 12));
        builder.delete(5, 6);
        assertEquals("hello world!", builder.decode("US-ASCII"));
        // The expected text shows the five bytes of "there" replacing "world" at offset 6.
        builder.overwriteBytes(ascii("there"), 0, 5, 6);
        assertEquals("hello there!", new String(builder.toByteArray(), "US-ASCII"));
        // The current position is one past the last written byte, so reading there is expected to
        // fail with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> builder.getByte(builder.getPosition()));
        // Offset 1 with length 2 runs past the end of a two-byte array.
        assertThrows(IndexOutOfBoundsException.class, () -> builder.writeBytes(new byte[2], 1, 2));
    }

    @Test
    void searchesOnlyTheWrittenBytes() throws Exception {
        ByteBuilder builder = new ByteBuilder(16);
        builder.writeBytes(ascii("a;b;c"));
        assertEquals(1, builder.indexOf((byte) ';'));
        assertEquals(3, builder.lastIndexOf((byte) ';'));
        builder.truncate(1);
        assertEquals(-1, builder.indexOf((byte) ';'));
        assertEquals(-1, builder.lastIndexOf((byte) 0));
        assertEquals(1, ArrayUtils.lastIndexOf(ascii("a;b"), (byte) ';'));
    }

    @Test
    void readsUntilATerminatorBeginningAtABrokenMatch() throws Exception {
        // In "a\r\r\nb" the first \r starts a match that the second \r breaks, so that \r belongs
        // to the result and the real CRLF begins one byte later.
        assertArrayEquals(ascii("a\r"), Flags.readUntil(new ByteArrayInputStream(ascii("a\r\r\nb")), ascii("\r\n"), false));
        StringBuffer text = new StringBuffer();
        assertEquals(2, Flags.readUntil(new StringReader("a\r\r\nb"), text, "\r\n", false));
        assertEquals("a\r", text.toString());
    }
}
