/*
 * Adapts a single File to two stream-provider interfaces so one object can serve callers of
 * either. The interface methods only delegate to canRead, canWrite, openInput and openOutput,
 * which query the file system at call time or create a new file stream that the caller must close.
 */
package com.elrorio.io.stream;

import com.elrorio.util.Preconditions;
import com.elrorio.util.io.StreamSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileResource implements StreamResource, StreamSource {

    private static final String PREFIX = decode("");

    /**
     * Fixed at construction and never null. It is visible to subclasses, which can build on the
     * same path.
     */
    protected final File file;

    public FileResource(File file) {
        Preconditions.checkNotNull(file);
        this.file = file;
    }

    public FileResource(String fileName) {
        this(new File(fileName));
    }

    //todo: test
    public boolean canWrite() {
        // Reflects the file system at the moment of the call, and is false for a file that does
        // not exist.
        return file.canWrite();
    }

    //todo: test
    public boolean canRead() {
        return file.canRead();
    }

    public InputStream openInput() throws IOException {
        return new FileInputStream(file);
    }

    public OutputStream openOutput() throws IOException {
        // A FileOutputStream opened this way truncates an existing file rather than appending. It
        // throws if the file cannot be created or opened.
        return new FileOutputStream(file);
    }

    public boolean isReadable() {
        return canRead();
    }

    public boolean isWritable() {
        return canWrite();
    }

    public InputStream openInputStream() throws IOException {
        return openInput();
    }

    public OutputStream openOutputStream() throws IOException {
        return openOutput();
    }

    //todo: test
    public File getFile() {
        return file;
    }

    @Override
    public String toString() {
        // Appends the file's path to the prefix constant.
        return PREFIX + file + "";
    }

    // XOR-decodes a string constant
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 81;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
