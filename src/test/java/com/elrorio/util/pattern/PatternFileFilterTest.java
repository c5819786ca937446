/*
 * Creates three empty files in a temporary directory and checks that a file filter wrapping a
 * compiled glob keeps only the two .csv names.
 */
package com.elrorio.util.pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PatternFileFilterTest {

    @Test
    void listsFilesMatchingACompiledPattern(@TempDir Path dir) throws Exception {
        for (String name : new String[] {"a.csv", "b.csv", "c.txt"})
            dir.resolve(name).toFile().createNewFile();

        // Collecting the names into a set makes the check independent of the order in which
        // listFiles returns files.
        Set<String> names = new TreeSet<String>();
        for (File file : dir.toFile().listFiles(new PatternFileFilter(new DefaultPatternCompiler().compile("*.csv"))))
            names.add(file.getName());
        assertEquals(Set.of("a.csv", "b.csv"), names);
    }
}
