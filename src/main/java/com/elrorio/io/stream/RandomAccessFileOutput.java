/*
 * Writes bytes into a file starting at a given offset, through a RandomAccessFile opened in the
 * mode held by MODE. The constructor places the file pointer at offset and sets the file length to
 * offset, so everything stored from offset on is discarded. Writes then continue sequentially from
 * that point.
 */
package com.elrorio.io.stream;

import com.elrorio.util.Flags;
import com.elrorio.util.Preconditions;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RandomAccessFileOutput extends OutputStream {

    private static final String MODE = decode("");

    protected final RandomAccessFile file;

    public RandomAccessFileOutput(String filePath, long offset) throws IOException {
        this(new File(filePath), offset);
    }

    public RandomAccessFileOutput(File file, long offset) throws IOException {
        Preconditions.checkNotNull(file);

        this.file = new RandomAccessFile(file, MODE);
        // If seeking or resizing fails, the file handle is closed before the exception is
        // rethrown, so a failed constructor leaves no open descriptor.
        try {
            this.file.seek(offset);
            // Example: a 100-byte file opened at offset 40 keeps only its first 40 bytes. An
            // offset beyond the end extends the file instead.
            this.file.setLength(offset);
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
    public void write(int b) throws IOException {
        file.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        file.write(b, off, len);
    }

    // XOR-decodes a string constant
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 98;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
