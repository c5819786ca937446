/*
 * Checks that a byte queue created with capacity 2 grows to hold more, returns bytes first in
 * first out, and reports emptiness as -1.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ByteQueueTest {

    @Test
    void queuesBytesFirstInFirstOut() {
        ByteQueue queue = new ByteQueue(2);
        queue.write(1);
        queue.write(new byte[] {2, 3, 4});
        assertEquals(1, queue.read());
        // Offset 1 and length 2 take only 5 and 6 from the array and skip 9.
        queue.write(new byte[] {9, 5, 6}, 1, 2);
        byte[] out = new byte[8];
        // Five bytes remain (2, 3, 4, 5, 6), so they fill out[1..5] and the other slots stay zero.
        assertEquals(5, queue.read(out, 1, 7));
        assertArrayEquals(new byte[] {0, 2, 3, 4, 5, 6, 0, 0}, out);
        assertEquals(-1, queue.read());
        assertEquals(-1, queue.read(out));
        // 0xFF must come back as unsigned 255, so it cannot be confused with the -1 empty marker.
        queue.write(0xFF);
        assertEquals(255, queue.read());
    }
}
