package com.elrorio.util;

/**
 * An object that can make a copy of itself.
 *
 * @param <T> type of the copy
 */
public interface Copyable<T> {

    /**
     * @return a new copy of this object
     */
    T copy();
}
