package com.elrorio.util.function;

import java.util.LinkedList;

/**
 * A list that collects every value it receives as a {@link Sink}.
 *
 * @param <U> type of the collected values
 */
public class ListCollector<U> extends LinkedList<U> implements Sink<U> {

    /**
     * Keeps arrival order, duplicates and nulls.
     */
    public void accept(U u) {
        add(u);
    }
}
