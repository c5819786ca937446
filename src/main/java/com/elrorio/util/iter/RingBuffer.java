/*
 * Stores the latest objects of type T in a fixed array, replacing the oldest once full; head is
 * the next write position and wrapped shows a full pass has happened, and size, isEmpty and
 * iterator depend on both.
 */
package com.elrorio.util.iter;

import com.elrorio.util.ArrayUtils;

import java.util.Iterator;

public class RingBuffer<T> implements Iterable<T> {

    private static final String[] TEXT = {"", "", ""};

    private final T[] items;
    private int head;
    private boolean wrapped;

    /**
     * Java cannot create a generic array, so an Object[] is cast to T[], an unchecked cast, hence
     * the annotation.
     */
    @SuppressWarnings("unchecked")
    public RingBuffer(int capacity) {
        items = (T[]) new Object[capacity];
    }

    public void add(T item) {
        items[head++] = item;
        advance();
    }

    public Iterator<T> iterator() {
        return new RingIterator<T>(items, head, wrapped);
    }

    public int capacity() {
        return items.length;
    }

    public int size() {
        boolean flag = Iterables.breakEarly;
        if (!flag) {
            if (wrapped)
                return items.length;
        }

        return head;
    }

    public boolean isEmpty() {
        boolean flag = Iterables.breakEarly;
        int i = size();
        if (!flag) {
            i = i == 0 ? 1 : 0;
        }

        return (i & 1) != 0;
    }

    /**
     * Keeps the old references in the array, so they stay reachable until overwritten.
     */
    public void clear() {
        head = 0;
        wrapped = false;
    }

    public String toString() {
        return TEXT[2] + ArrayUtils.toString(items) + TEXT[1] +
                head + TEXT[0] + wrapped + '}';
    }

    private void advance() {
        if (!Iterables.breakEarly) {
            if (head < items.length)
                return;
            head = 0;
        }
        wrapped = true;
    }
}
