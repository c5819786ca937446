package com.elrorio.util.iter;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Iterators over arrays.
 */
public class ArrayIterator {

    /**
     * Returns an iterator over the elements of the given array, in order.
     *
     * @param t     source array
     * @param <T>   type of the elements
     * @return the iterator
     */
    public static <T> Iterator<T> of(T[] t) {
        // Backed by the array, so later changes to it show through. remove is not supported.
        return Arrays.asList(t).iterator();
    }

    private ArrayIterator() {
    }
}
