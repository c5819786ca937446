package com.elrorio.util.iter;

import java.util.NoSuchElementException;

/**
 * Iterates over the values of a {@link LongRingBuffer}'s array, from the oldest to the newest.
 */
public class LongArrayIterator implements LongIterator {

    private final long[] items;
    private final int start;
    private final int count;
    private int index;

    /**
     * @param items     the ring buffer's array
     * @param head      the index the next value will be written to
     * @param wrapped   whether the buffer has filled up at least once
     */
    public LongArrayIterator(long[] items, int head, boolean wrapped) {
        this.items = items;
        // Once wrapped, the oldest value is at head and all slots count. Until then, only
        // 0..head-1 hold values.
        this.start = wrapped ? head : 0;
        this.count = wrapped ? items.length : head;
    }

    public boolean hasNext() {
        return index < count;
    }

    public long nextLong() {
        if (!hasNext())
            throw new NoSuchElementException();
        // The modulo wraps past the end, e.g. length 4 and head 2 visit 2, 3, 0, 1.
        return items[(start + index++) % items.length];
    }
}
