/*
 * Reads an input stream to its end into a byte array and closes the stream in every case,
 * including when a read fails.
 */
package com.elrorio.inet.transport;

import com.elrorio.io.stream.ByteArrayOutput;
import com.elrorio.util.Flags;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamReader
{
	public static byte[] readAll(InputStream input) throws IOException {
        try {
            // The buffered wrapper is what gets closed in finally, and closing it also closes the
            // stream it wraps.
            input = new BufferedInputStream(input);
            ByteArrayOutput output = new ByteArrayOutput();
            // Reads in 64-byte chunks; only the count each read returns is copied, so a short last
            // read of 10 bytes adds just 10.
            byte[] buffer = new byte[64];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return output.toByteArray();
        } finally {
            Flags.closeQuietly(input);
        }
    }
}
