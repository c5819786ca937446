package com.elrorio.util.filter;

import com.elrorio.util.FileLister;

/**
 * Creates wildcard {@link NameFilter}s: '?' matches one character, '*' any number of characters,
 * and '|' separates alternatives.
 */
public class DefaultFilterFactory implements FilterFactory {

    /**
     * The pattern is not checked here. It is passed to FileLister.matchesPattern on every accepts
     * call.
     */
    public NameFilter create(final String pattern) {
        return new NameFilter() {
            public boolean accepts(String name) {
                return FileLister.matchesPattern(pattern, name);
            }
        };
    }
}
