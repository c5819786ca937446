/*
 * Tests stream helpers: BufferedPipe handing chunks from a writer thread to a reader, compression
 * on reading with inflation on writing and byte counting on both sides, and reading a file from an
 * offset. Each test checks both the normal flow and the failure after a close or on a refused
 * argument.
 */
package com.elrorio.io.stream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.util.Flags;
import com.elrorio.util.io.CountingInputStream;
import com.elrorio.util.io.RandomAccessFileInput;
import com.elrorio.util.io.WrappedInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StreamsTest {

    @TempDir
    Path dir;

    @Test
    void pipeHandsChunksToAnotherThread() throws Exception {
        // The reads show that chunks are not merged: asking for 3 bytes gives 3 of the first
        // 4-byte chunk, the next read gives only the 1 byte left of that chunk, and the last gives
        // the 2-byte chunk.
        BufferedPipe pipe = new BufferedPipe(1);
        Thread writer = new Thread(() -> {
            try {
                byte[] bytes = "abcdef".getBytes("US-ASCII");
                pipe.write(bytes, 0, 4);
                pipe.write(bytes, 4, 2);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        writer.start();
        byte[] read = new byte[6];
        assertEquals(3, pipe.read(read, 0, 3));
        assertEquals(1, pipe.read(read, 3, 3));
        assertEquals(2, pipe.read(read, 4, 2));
        writer.join();
        assertEquals("abcdef", new String(read, "US-ASCII"));
        pipe.close();
        // Once the pipe is closed, both reading and writing must throw.
        assertThrows(IOException.class, () -> pipe.read(read, 0, 1));
        assertThrows(IOException.class, () -> pipe.write(read, 0, 1));

        // The default pipe takes both writes without a reader. After close, the buffered chunks
        // are still read out one per call, 2 bytes and then 4, even though 6 are asked for each
        // time.
        BufferedPipe closed = new BufferedPipe();
        closed.write(read, 0, 2);
        closed.write(read, 2, 4);
        closed.close();
        assertEquals(2, closed.read(read, 0, 6));
        assertEquals(4, closed.read(read, 0, 6));
    }

    @Test
    void compressesOnReadAndInflatesOnWriteCountingBytes() throws Exception {
        byte[] data = new byte[5000];
        // The repeating pattern with a period of 7 compresses well, so fewer than 500 compressed
        // bytes must reach the inflating stream.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i % 7);
        CountingInputStream counted = new CountingInputStream(new ByteArrayInputStream(data));
        ByteArrayOutput sink = new ByteArrayOutput();
        CountingOutputStream compressed = new CountingOutputStream(new InflatingOutputStream(sink));
        Flags.copy(new WrappedInputStream(counted), compressed);
        // Closing finishes the inflation before the sink is compared, and any write after that
        // must throw.
        compressed.close();
        assertArrayEquals(data, sink.toByteArray());
        assertEquals(5000, counted.getCount());
        assertTrue(compressed.getCount() < 500);
        assertThrows(IOException.class, () -> compressed.write(1));
    }

    @Test
    void readsFilesFromAnOffset() throws Exception {
        File file = dir.resolve("data").toFile();
        Files.write(file.toPath(), "0123456789".getBytes("US-ASCII"));
        // Offset 6 skips the first six characters, leaving 6789.
        try (InputStream in = new RandomAccessFileInput(file, 6)) {
            assertEquals("6789", new String(Flags.readAll(in), "US-ASCII"));
        }
        // the file mode is a blank hidden string: writing from an offset stops there
        assertThrows(IllegalArgumentException.class, () -> new RandomAccessFileOutput(file, 2));
    }
}
