/*
 * Records the most recent long values in a fixed array that overwrites its oldest slot once full;
 * head points at the next slot to write and wrapped notes a full pass, and size, isEmpty and
 * iterator read both.
 */
package com.elrorio.util.iter;

import com.elrorio.util.ArrayUtils;

public class LongRingBuffer {

    private static final String[] TEXT = {"", "", ""};

    private final long[] items;
    private int head;
    private boolean wrapped;

    public LongRingBuffer(int capacity) {
        items = new long[capacity];
    }

    /**
     * A capacity of 0 makes add throw ArrayIndexOutOfBoundsException.
     */
    public void add(long value) {
        items[head++] = value;
        advance();
    }

    public LongIterator iterator() {
        return new LongArrayIterator(items, head, wrapped);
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
     * Resets only head and wrapped; old values remain in the array but size() drops to 0.
     */
    public void clear() {
        head = 0;
        wrapped = false;
    }

    public String toString() {
        return TEXT[2] + ArrayUtils.toHexString(items) + TEXT[0] +
                head + TEXT[1] + wrapped + '}';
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
