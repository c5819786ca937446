package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

    @Test
    void listsTreeAndRelativeDirectories(@TempDir Path temp) throws Exception {
        File root = temp.toRealPath().toFile();
        File deep = new File(root, "sub" + File.separator + "deep");
        deep.mkdirs();
        for (File f : new File[] {new File(root, "a.txt"), new File(root, "sub/b.txt"), new File(deep, "c.txt")}) {
            Files.write(f.toPath(), new byte[1]);
        }
        Vector files = FileUtils.listTree(root);
        Collections.sort(files);
        assertEquals(new Vector<>(Arrays.asList(new File(root, "a.txt").getPath(),
                new File(root, "sub/b.txt").getPath(), new File(deep, "c.txt").getPath())), files);
        assertEquals(2, FileUtils.listDirectories(root).size());
        assertEquals("", FileUtils.getRelativeParent(root, new File(root, "a.txt")));
        assertEquals("sub" + File.separator + "deep", FileUtils.getRelativeParent(root, new File(deep, "c.txt")));
        assertNull(FileUtils.getRelativeParent(deep, new File(root, "a.txt")));
        assertEquals("sub", FileUtils.getRelativePath(root, deep.getParentFile(), false));
    }
}
