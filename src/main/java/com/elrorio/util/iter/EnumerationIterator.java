/*
 * Adapts a legacy Enumeration to the Iterator interface so iterator-based code can walk it; each
 * call forwards directly, and removal is refused.
 */
package com.elrorio.util.iter;

import java.util.Enumeration;
import java.util.Iterator;

public class EnumerationIterator<T> implements Iterator<T> {

    private static final String TEXT = "";

    private final Enumeration<T> enumeration;

    public static <T> Iterator<T> from(Enumeration<T> enumeration) {
        return new EnumerationIterator<T>(enumeration);
    }

    public EnumerationIterator(Enumeration<T> enumeration) {
        this.enumeration = enumeration;
    }

    public boolean hasNext() {
        return enumeration.hasMoreElements();
    }

    public T next() {
        return enumeration.nextElement();
    }

    /**
     * Enumeration offers no removal, so this always throws UnsupportedOperationException.
     */
    public void remove() {
        throw new UnsupportedOperationException(TEXT);
    }
}
