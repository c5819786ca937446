/*
 * Holds the latest int values in a fixed-size array, overwriting the oldest once full; head is the
 * next write slot and wrapped marks that the array has filled once, and size, isEmpty and iterator
 * read both.
 */
package com.elrorio.util.iter;

import com.elrorio.util.ArrayUtils;

public class IntRingBuffer {

    private static final String[] TEXT = {"", "", ""};

    private final int[] items;
    private int head;
    private boolean wrapped;

    public IntRingBuffer(int capacity) {
        items = new int[capacity];
    }

    /**
     * With capacity 3 and breakEarly unset, the third add moves head to 3, advance resets it to 0
     * and sets wrapped, so size() then reports 3.
     */
    public void add(int value) {
        items[head++] = value;
        advance();
    }

    public IntIterator iterator() {
        return new IntArrayIterator(items, head, wrapped);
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

    public void clear() {
        head = 0;
        wrapped = false;
    }

    public String toString() {
        return TEXT[2] + ArrayUtils.toHexString(items) + TEXT[1] +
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
