package com.elrorio.inet.listing;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * CRC-32 of a stream, to compare with the checksum a server reports.
 */
class ChecksumCalculator {

    /**
     * Reads up to length bytes, or to the end of the stream.
     *
     * @return the CRC-32 of the bytes read
     */
    long calculate(InputStream in, int length) throws IOException {
        // With a length of 0 or less, nothing is read and the result is 0.
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[8 * 1024];
        int n;
        // A read never asks for more than the remaining length, so bytes past it stay in the
        // stream; end of stream stops the loop early.
        while (length > 0 && (n = in.read(buffer, 0, Math.min(buffer.length, length))) != -1) {
            crc.update(buffer, 0, n);
            length -= n;
        }
        return crc.getValue();
    }
}
