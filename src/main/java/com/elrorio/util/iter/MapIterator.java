package com.elrorio.util.iter;

import com.elrorio.util.function.Mapper;

import java.util.Iterator;

/**
 * An iterator that converts each element of a source iterator with a {@link Mapper}.
 *
 * @param <T> type of the source elements
 * @param <R> type of the converted elements
 */
public class MapIterator<T, R> implements Iterator<R> {

    private final Iterator<T> source;
    private final Mapper<? super T, ? extends R> mapper;

    /**
     * Returns an iterator over the converted elements of the source.
     *
     * @param iter      source iterator
     * @param mapper    converter
     * @param <T>       type of the source elements
     * @param <R>       type of the converted elements
     * @return the converting iterator
     */
    public static <T, R> Iterator<R> map(Iterator<T> iter, Mapper<? super T, ? extends R> mapper) {
        return new MapIterator<T, R>(iter, mapper);
    }

    private MapIterator(Iterator<T> source, Mapper<? super T, ? extends R> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    public boolean hasNext() {
        // No lookahead: the mapper runs only in next, once per element.
        return source.hasNext();
    }

    public R next() {
        // NoSuchElementException from an exhausted source passes through. So do exceptions from
        // the mapper, after the element is consumed.
        return mapper.map(source.next());
    }
}
