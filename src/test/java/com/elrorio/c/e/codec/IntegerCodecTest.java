/*
 * Round-trips ints and booleans through IntegerCodec and BooleanCodec in both byte orders, mixing
 * instance and static methods. It checks the exact bytes written, then reads them back and expects
 * EOFException once the stream is used up.
 */
package com.elrorio.c.e.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.util.ByteOrderCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

class IntegerCodecTest {

    @Test
    void writesAndReadsIntsAndBooleansInBothByteOrders() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new IntegerCodec(ByteOrderCodec.BIG_ENDIAN).write(0x01020304, out);
        IntegerCodec.writeLittleEndian(0x01020304, out);
        IntegerCodec.writeBigEndian(-2, out);
        new IntegerCodec(ByteOrderCodec.LITTLE_ENDIAN).write(-2, out);
        new BooleanCodec().write(true, out);
        out.write(2);
        // Worked bytes: 0x01020304 is 1,2,3,4 big-endian and 4,3,2,1 little-endian; -2 is
        // 0xFFFFFFFE, so -1,-1,-1,-2 big-endian and -2,-1,-1,-1 little-endian; then true as 1 and
        // a raw 2.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 4, 3, 2, 1, -1, -1, -1, -2, -2, -1, -1, -1, 1, 2}, out.toByteArray());

        InputStream in = new ByteArrayInputStream(out.toByteArray());
        assertEquals(0x01020304, IntegerCodec.readBigEndian(in));
        assertEquals(0x01020304, new IntegerCodec(ByteOrderCodec.LITTLE_ENDIAN).read(in));
        assertEquals(-2, new IntegerCodec(ByteOrderCodec.BIG_ENDIAN).read(in));
        assertEquals(-2, IntegerCodec.readLittleEndian(in));
        assertTrue(new BooleanCodec().read(in));
        // The raw byte 2 also reads as true, not only 1.
        assertTrue(BooleanCodec.readBoolean(in));
        assertThrows(EOFException.class, () -> IntegerCodec.readBigEndian(in));
    }
}
