package com.elrorio.util.function;

/**
 * Converts values of one type into values of another.
 *
 * @param <T> source type
 * @param <R> result type
 */
public interface Mapper<T, R> {

    /**
     * Converts the given value.
     *
     * @param t source value
     * @return the converted value
     */
    R map(T t);
}
