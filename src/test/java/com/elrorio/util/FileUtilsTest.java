/*
 * Builds small directory trees in a temporary folder and checks recursive file listing, directory
 * listing and relative paths between a root and a descendant. It also checks listing through a
 * symbolic link and the depth cap in FileLister.maxDepth. A last test checks that the write
 * helpers raise an IOException when a write or flush fails.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
        // Resolving the temporary path to its real form keeps the expected paths and the listed
        // paths in the same form.
        File root = temp.toRealPath().toFile();
        File deep = new File(root, "sub" + File.separator + "deep");
        deep.mkdirs();
        for (File f : new File[] {new File(root, "a.txt"), new File(root, "sub/b.txt"), new File(deep, "c.txt")}) {
            // Each file gets one zero byte, since only its existence matters.
            Files.write(f.toPath(), new byte[1]);
        }
        // The listing comes back as a raw Vector of path strings. Sorting it removes any
        // dependence on directory order.
        Vector files = FileUtils.listTree(root);
        Collections.sort(files);
        assertEquals(new Vector<>(Arrays.asList(new File(root, "a.txt").getPath(),
                new File(root, "sub/b.txt").getPath(), new File(deep, "c.txt").getPath())), files);
        // The two directories under root are "sub" and "sub/deep".
        assertEquals(2, FileUtils.listDirectories(root).size());
        // A file directly under the root has the empty string as its relative parent. A file
        // outside the given root gives null, as the next lines show.
        assertEquals("", FileUtils.getRelativeParent(root, new File(root, "a.txt")));
        assertEquals("sub" + File.separator + "deep", FileUtils.getRelativeParent(root, new File(deep, "c.txt")));
        assertNull(FileUtils.getRelativeParent(deep, new File(root, "a.txt")));
        // The final false argument is part of the call; for the directory one level below root the
        // expected result is just "sub".
        assertEquals("sub", FileUtils.getRelativePath(root, deep.getParentFile(), false));
    }

    @Test
    void listsThroughLinksToTheDepthLimitAndNotAFile(@TempDir Path temp) throws Exception {
        File root = temp.toRealPath().toFile();
        File dir = new File(root, "in"), other = new File(root, "out/dir");
        other.mkdirs();
        dir.mkdir();
        Files.write(new File(other, "z.txt").toPath(), new byte[1]);
        Files.write(new File(root, "out/y.txt").toPath(), new byte[1]);
        // The link inside "in" points at "out/dir". The listing reaches z.txt under the link's own
        // path, while y.txt, which sits in "out", is never reached.
        Files.createSymbolicLink(new File(dir, "link").toPath(), other.toPath());
        assertEquals(Arrays.asList(new File(dir, "link/z.txt").getPath()), FileUtils.listTree(dir));
        // Passing a plain file instead of a directory gives an empty list.
        assertEquals(0, FileUtils.listTree(new File(other, "z.txt")).size());
        File chain = root;
        // The loop builds maxDepth + 1 nested "d" directories. Listing from the first one
        // therefore expects its maxDepth descendants.
        for (int i = 0; i <= FileLister.maxDepth; i++) chain = new File(chain, "d");
        chain.mkdirs();
        assertEquals(FileLister.maxDepth, FileUtils.listDirectories(new File(root, "d")).size());
    }

    @Test
    void writingReportsAFailedFlush() {
        // /dev/full opens normally but fails every write with a no-space error. The test is
        // skipped on systems without it.
        File full = new File("/dev/full");
        assumeTrue(full.exists());
        assertThrows(IOException.class, () -> Flags.writeFile("x", full, "UTF-8"));
        // The buffered stream holds the single byte in memory, so the failure can only surface
        // when writeBytes flushes or closes it.
        assertThrows(IOException.class, () -> Flags.writeBytes(new byte[1], new BufferedOutputStream(new FileOutputStream(full))));
    }
}
