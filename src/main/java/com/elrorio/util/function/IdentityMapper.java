package com.elrorio.util.function;

/**
 * A {@link Mapper} that returns every value unchanged, cast to the result type.
 *
 * @param <T> source type
 * @param <U> result type
 */
public class IdentityMapper<T, U> implements Mapper<T, U> {

    /**
     * No conversion happens. A value of the wrong type fails with ClassCastException where the
     * caller uses it as U.
     */
    @SuppressWarnings("unchecked")
    public U map(T t) {
        return (U) t;
    }
}
