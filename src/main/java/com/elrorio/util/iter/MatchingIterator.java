package com.elrorio.util.iter;

import com.elrorio.util.function.BiPredicate;
import com.elrorio.util.function.Predicate;

import java.util.Collection;

/**
 * A {@link Predicate} that is true for a value when it matches at least one element of a collection.
 *
 * @param <T> type of the tested value
 * @param <U> type of the collection elements
 */
public class MatchingIterator<T, U> implements Predicate<T> {

    private final Collection<U> matching;
    private final BiPredicate<? super T, ? super U> pred;

    /**
     * @param matching  elements to match against
     * @param pred      matcher predicate
     */
    public MatchingIterator(Collection<U> matching, BiPredicate<? super T, ? super U> pred) {
        this.matching = matching;
        this.pred = pred;
    }

    public boolean test(T t) {
        // Stops at the first match. An empty collection makes every test false. The collection is
        // read on each test, so later changes to it apply.
        for (U u : matching) {
            if (pred.test(t, u))
                return true;
        }
        return false;
    }
}
