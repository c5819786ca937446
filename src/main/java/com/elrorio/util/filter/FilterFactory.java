package com.elrorio.util.filter;

/**
 * Creates {@link NameFilter}s from patterns.
 */
public interface FilterFactory {

    /**
     * @param pattern the pattern selected names must match
     * @return a filter for the pattern
     */
    NameFilter create(String pattern);
}
