package com.elrorio.util.function;

/**
 * A receiver of values.
 *
 * @param <T> type of the received values
 */
public interface Sink<T> {

    /**
     * Receives the given value.
     *
     * @param t value
     */
    void accept(T t);
}
