package com.elrorio.util.function;

/**
 * A condition on a single value.
 *
 * @param <T> type of the tested value
 */
public interface Predicate<T> {

    /**
     * Tests the given value.
     *
     * @param t value to test
     * @return whether the value satisfies this condition
     */
    boolean test(T t);

    /**
     * Returns a predicate that is true exactly where the given predicate is false.
     *
     * @param pred  predicate to negate
     * @param <T>   type of the tested value
     * @return the negated predicate
     */
    static <T> Predicate<T> not(final Predicate<T> pred) {
        // The given predicate is asked on every test, not once. A null pred fails only when test
        // is called.
        return new Predicate<T>() {
            public boolean test(T t) {
                return !pred.test(t);
            }
        };
    }
}
