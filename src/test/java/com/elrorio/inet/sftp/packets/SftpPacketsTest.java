/*
 * Checks that each SFTP version 3 packet class writes bytes that its static readFrom reads back
 * into a packet that writes the same bytes. The OPEN packet is also compared with exact bytes.
 * Every other packet is encoded, decoded from the bytes after the type byte, and encoded again.
 * Attributes are built by readFrom from hex, so the flag word decides which fields are present.
 */
package com.elrorio.inet.sftp.packets;

import static org.junit.jupiter.api.Assertions.*;

import com.elrorio.inet.filesystem.AccessMode;
import com.elrorio.inet.filesystem.OpenMode;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.v3.packets.SshFxpReadlink;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus2;
import com.elrorio.inet.sftp.v3.packets.SshFxpSymlink;

import java.io.*;
import java.util.HexFormat;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SftpPacketsTest {

    @Test
    void packetsSurviveTheirRoundTrip() throws Exception {
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(new ByteArrayInputStream(
                HexFormat.of().parseHex("00000001" + "0000000000000005")), "UTF-8");
        SshFxpOpen open = new SshFxpOpen("a", OpenMode.CREATE, AccessMode.WRITE, attrs);
        open.setId(7);
        // type, id, path, SSH_FXF_WRITE|CREAT|TRUNC, then attributes with only the size
        assertEquals("03" + "00000007" + "0000000161" + "0000001a" + "00000001" + "0000000000000005",
                HexFormat.of().formatHex(encode(open)));
        roundTrip(open);

        SftpFileAttributes all = SftpFileAttributes.readFrom(new ByteArrayInputStream(HexFormat.of().parseHex(
                "8000000f" + "0000000000000100" + "000003e8000003e9" + "000041ed" + "0000000100000002"
                + "00000001" + "0000000178" + "0000000179")), "UTF-8");
        assertTrue(all.isDirectory());
        assertEquals(256, all.getSize());
        assertEquals(2, all.getModifyTime());
        byte[] handle = {1, 2};
        // One instance of every packet type, with a non-ASCII name to exercise UTF-8 strings and a
        // read offset of 1L << 40, which needs more than 32 bits.
        SftpPacket[] packets = {new SshFxpInit(3), new SshFxpVersion(3, Map.of("x", new byte[] {1})),
            new SshFxpClose(handle), new SshFxpRead(handle, 1L << 40, 100), new SshFxpWrite(handle, 5, handle),
            new SshFxpStat("p"), new SshFxpLstat("p"), new SshFxpFstat(handle), new SshFxpSetstat("p", all),
            new SshFxpFsetstat(handle, all), new SshFxpRemove("p"), new SshFxpMkdir("p", all), new SshFxpRmdir("p"),
            new SshFxpOpendir("p"), new SshFxpReaddir(handle), new SshFxpRealpath("."), new SshFxpRename("a", "b"),
            new SshFxpReadlink("l"), new SshFxpSymlink("l", "t"), new SshFxpStatus(4),
            new SshFxpStatus2(2, "no such file", "en"), new SshFxpHandle(handle), new SshFxpData(handle),
            new SshFxpAttrs(all), new SshFxpName(new String[] {"ä"}, new String[] {"-rw ä"}, new SftpFileAttributes[] {all})};
        for (int i = 0; i < packets.length; i++) {
            // Each packet gets its own id, so an id written or read in the wrong place would
            // change the bytes.
            packets[i].setId(i);
            roundTrip(packets[i]);
        }
    }

    /**
     * The first byte has to equal the packet type; readFrom is found by reflection and given the
     * remaining bytes, since the type byte is already consumed; re-encoding the copy has to
     * reproduce the original bytes.
     */
    static void roundTrip(SftpPacket packet) throws Exception {
        byte[] bytes = encode(packet);
        assertEquals(packet.getType(), bytes[0] & 0xff);
        SftpPacket copy = (SftpPacket) packet.getClass().getMethod("readFrom", InputStream.class, String.class)
                .invoke(null, new ByteArrayInputStream(bytes, 1, bytes.length - 1), "UTF-8");
        assertEquals(packet.getClass(), copy.getClass());
        assertArrayEquals(bytes, encode(copy), packet.getClass().getSimpleName());
    }

    /**
     * Encodes with UTF-8 strings; the output starts with the type byte, with no length before it.
     */
    static byte[] encode(SftpPacket packet) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        packet.writeTo(out, "UTF-8");
        return out.toByteArray();
    }
}
