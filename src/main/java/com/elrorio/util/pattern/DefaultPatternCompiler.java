/*
 * Compiles each pattern by handing it to one DefaultFilterFactory, created with the compiler and
 * reused for every call, and returns the NameFilter it builds.
 */
package com.elrorio.util.pattern;

import com.elrorio.util.filter.DefaultFilterFactory;
import com.elrorio.util.filter.NameFilter;

/**
 * Compiles wildcard patterns, as {@link DefaultFilterFactory} does.
 */
public class DefaultPatternCompiler implements PatternCompiler {

    private final DefaultFilterFactory factory = new DefaultFilterFactory();

    public NameFilter compile(String pattern) {
        return factory.create(pattern);
    }
}
