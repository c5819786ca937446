package com.elrorio.util.iter;

import com.elrorio.util.function.Predicate;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator that returns only the elements of a source iterator matching a {@link Predicate}.
 *
 * @param <T> type of the elements
 */
public class FilterIterator<T> implements Iterator<T> {

    private final Iterator<T> source;
    private final Predicate<? super T> pred;
    /**
     * Holds the element found ahead by hasNext while hasNext is true.
     */
    private T next;
    private boolean hasNext;

    /**
     * Returns an iterator over the elements of the source matching the given predicate.
     *
     * @param iter  source iterator
     * @param pred  predicate
     * @param <T>   type of the elements
     * @return the filtering iterator
     */
    public static <T> Iterator<T> filter(Iterator<T> iter, Predicate<? super T> pred) {
        return new FilterIterator<T>(iter, pred);
    }

    private FilterIterator(Iterator<T> source, Predicate<? super T> pred) {
        this.source = source;
        this.pred = pred;
    }

    public boolean hasNext() {
        // Takes source elements until one matches, testing each only once. Repeated hasNext calls
        // consume nothing more once a match is held.
        while (!hasNext && source.hasNext()) {
            T t = source.next();
            if (pred.test(t)) {
                next = t;
                hasNext = true;
            }
        }
        return hasNext;
    }

    public T next() {
        if (!hasNext())
            throw new NoSuchElementException();
        // Cleared so the following hasNext looks for a new match instead of returning this one
        // again.
        hasNext = false;
        return next;
    }
}
