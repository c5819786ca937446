package com.elrorio.util.filter;

/**
 * A {@link NameFilter} that selects every name.
 */
public class AcceptAllFilter implements NameFilter {

    /**
     * Also true for null and empty names.
     */
    public boolean accepts(String name) {
        return true;
    }
}
