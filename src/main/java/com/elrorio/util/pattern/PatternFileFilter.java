package com.elrorio.util.pattern;

import com.elrorio.util.filter.NameFilter;

import java.io.File;
import java.io.FileFilter;

/**
 * A {@link FileFilter} that selects the files whose names match a compiled pattern.
 */
public class PatternFileFilter implements FileFilter {

    private final NameFilter pattern;

    /**
     * @param pattern the compiled pattern
     */
    public PatternFileFilter(NameFilter pattern) {
        // Not checked for null; a null pattern fails only when accept is called.
        this.pattern = pattern;
    }

    public boolean accept(File file) {
        // Only the last name element is matched, not the path; directories are matched like files.
        return pattern.accepts(file.getName());
    }
}
