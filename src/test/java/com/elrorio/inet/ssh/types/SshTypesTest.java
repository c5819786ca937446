/*
 * Writes each basic SSH wire type into one buffer and compares the whole buffer's hex with the
 * expected encoding. It then checks that name-list negotiation picks the first client name the
 * server also lists.
 */
package com.elrorio.inet.ssh.types;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elrorio.inet.ssh.SshWriter;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class SshTypesTest {

    @Test
    void encodesRfc4251Types() throws Exception {
        // the mpint examples of RFC 4251, section 5, then uint32, uint64, string, boolean and name-lists
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        SshWriter out = new SshWriter(bytes);
        // Example: 0x80 needs a leading zero byte to stay positive, giving 00000002 0080, while
        // -0x1234 becomes edcc in two's complement.
        for (String mpint : new String[] {"0", "9a378f9b2e332a7", "80", "-1234", "-deadbeef"}) {
            SshMpint.writeValue(new BigInteger(mpint, 16), out);
        }
        out.writeUint32(0xfffffffeL);
        // -2 written as an unsigned 64-bit value gives fffffffffffffffe.
        SshUint64.writeLongTo(-2L, out);
        // é is two UTF-8 bytes, c3a9, so the length prefix is 2.
        out.writeString("\u00e9");
        SshBoolean.TRUE.writeTo(out);
        // Names are joined by commas in the given order, "b,a", which is 3 bytes.
        new SshNameList(new String[] {"b", "a"}).writeTo(out);
        assertEquals("00000000" + "0000000809a378f9b2e332a7" + "000000020080" + "00000002edcc" + "00000005ff21524111"
                + "fffffffe" + "fffffffffffffffe" + "00000002c3a9" + "01" + "00000003622c61",
                HexFormat.of().formatHex(bytes.toByteArray()));
        // the client's first name that the server knows wins
        assertEquals("a", new SshNameList(new String[] {"c", "a", "b"})
                .getFirstCommonNameFrom(new SshNameList(new String[] {"b", "a"})));
    }
}
