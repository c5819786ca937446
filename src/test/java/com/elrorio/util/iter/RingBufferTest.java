/*
 * Checks fixed-capacity ring buffers for objects, ints and longs. Once a buffer is full, each add
 * drops the oldest item, and iteration runs from oldest to newest.
 */
package com.elrorio.util.iter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class RingBufferTest {

    @Test
    void keepsTheNewestItemsOldestFirst() {
        RingBuffer<String> ring = new RingBuffer<String>(3);
        assertTrue(ring.isEmpty());
        ring.add("a");
        ring.add("b");
        assertEquals(Arrays.asList("a", "b"), Iterables.toList(ring.iterator()));
        ring.add("c");
        // Adding "d" to a buffer already holding three items evicts "a", the oldest.
        ring.add("d");
        assertEquals(3, ring.size());
        assertEquals(Arrays.asList("b", "c", "d"), Iterables.toList(ring.iterator()));
        // After clear, the buffer is empty and a fresh iterator has nothing to return.
        ring.clear();
        assertTrue(ring.isEmpty());
        assertFalse(ring.iterator().hasNext());

        // With two slots, adding 1 to 5 keeps only 4 and 5, read back through nextInt.
        IntRingBuffer ints = new IntRingBuffer(2);
        for (int i = 1; i <= 5; i++)
            ints.add(i);
        IntIterator intIter = ints.iterator();
        assertEquals(4, intIter.nextInt());
        assertEquals(5, intIter.nextInt());
        assertFalse(intIter.hasNext());

        // Likewise, 7, 8 and 9 in two slots leave 8 and 9.
        LongRingBuffer longs = new LongRingBuffer(2);
        for (long l = 7; l <= 9; l++)
            longs.add(l);
        LongIterator longIter = longs.iterator();
        assertEquals(8L, longIter.nextLong());
        assertEquals(9L, longIter.nextLong());
        assertFalse(longIter.hasNext());
    }
}
