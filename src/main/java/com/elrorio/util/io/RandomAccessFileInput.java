/*
 * Opens a file read-only and moves to the given offset, then serves every read straight from the
 * RandomAccessFile, whose own file pointer advances.
 */
package com.elrorio.util.io;

import com.elrorio.util.Flags;
import com.elrorio.util.Preconditions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads a file from a given offset.
 */
public class RandomAccessFileInput extends InputStream {

    protected final RandomAccessFile file;

    public RandomAccessFileInput(File file, long offset) throws IOException {
        Preconditions.checkNotNull(file);

        this.file = new RandomAccessFile(file, "r");
        try {
            // If the seek fails, the file just opened is closed before the exception is rethrown,
            // so a failed constructor leaves no file open.
            this.file.seek(offset);
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    @Override
    public void close() {
        Flags.closeQuietly(file);
    }

    @Override
    public int read() throws IOException {
        return file.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return file.read(b, off, len);
    }
}
