package com.elrorio.util.function;

/**
 * A condition on a pair of values.
 *
 * @param <T> type of the first value
 * @param <U> type of the second value
 */
public interface BiPredicate<T, U> {

    /**
     * Tests the given values.
     *
     * @param t first value
     * @param u second value
     * @return whether the values satisfy this condition
     */
    boolean test(T t, U u);
}
