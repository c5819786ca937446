package com.elrorio.util.filter;

/**
 * Decides whether a file name is selected.
 */
public interface NameFilter {

    /**
     * @param name file name
     * @return whether the name is selected
     */
    boolean accepts(String name);
}
