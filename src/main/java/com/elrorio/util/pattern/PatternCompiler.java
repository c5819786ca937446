package com.elrorio.util.pattern;

import com.elrorio.util.filter.NameFilter;

/**
 * Compiles file name patterns.
 */
public interface PatternCompiler {

    /**
     * @param pattern the pattern selected names must match
     * @return the compiled pattern
     */
    NameFilter compile(String pattern);
}
