package com.elrorio.util.iter;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the items of a ring buffer's array, from the oldest to the newest.
 *
 * @param <T> type of the items
 */
public class RingIterator<T> implements Iterator<T> {

    private final T[] items;
    private final int start;
    private final int count;
    private int index;

    /**
     * @param items     the ring buffer's array
     * @param head      the index the next item will be written to
     * @param wrapped   whether the buffer has filled up at least once
     */
    public RingIterator(T[] items, int head, boolean wrapped) {
        this.items = items;
        this.start = wrapped ? head : 0;
        this.count = wrapped ? items.length : head;
    }

    public boolean hasNext() {
        return index < count;
    }

    public T next() {
        if (!hasNext())
            throw new NoSuchElementException();
        return items[(start + index++) % items.length];
    }
}
