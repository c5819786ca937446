/*
 * Checks the version 4 attribute record and the version 4 packet classes by round trip. A full
 * attribute record is read from hex and has to write back the same bytes. Each packet is then
 * encoded, decoded by its static readFrom from the bytes after the type byte, and encoded again to
 * the same bytes.
 */
package com.elrorio.inet.sftp.v4.packets;

import static org.junit.jupiter.api.Assertions.*;

import com.elrorio.inet.filesystem.AccessMode;
import com.elrorio.inet.filesystem.OpenMode;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;

import java.io.*;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class SftpPackets2Test {

    @Test
    void version4PacketsSurviveTheirRoundTrip() throws Exception {
        // every attribute: type directory, size, owner and group, permissions, three times with nanoseconds, ACL, one extension
        String hex = "800001fd" + "02" + "0000000000000100" + "0000000175" + "0000000167" + "000001ed"
                + "0000000000000001" + "00000010" + "0000000000000002" + "00000020" + "0000000000000003" + "00000030"
                + "0000000161" + "00000001" + "0000000178" + "0000000179";
        SftpFileAttributes2 all = SftpFileAttributes2.readFrom(new ByteArrayInputStream(HexFormat.of().parseHex(hex)), "UTF-8");
        assertTrue(all.isDirectory());
        assertEquals(256, all.getSize());
        assertEquals(3, all.getModifyTime());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        all.writeTo(out, "UTF-8");
        assertEquals(hex, HexFormat.of().formatHex(out.toByteArray()));

        // Presence flags asking for size and owner/group only, passed to the stat requests as the
        // attributes wanted.
        AttributePresenceFlags2 flags = new AttributePresenceFlags2();
        flags.setSizePresent();
        flags.setOwnerGroupPresent();
        byte[] handle = {1, 2};
        // Covers the packets that carry version 4 attributes or presence flags; the NAME packet
        // mixes a full attribute record with an empty one.
        SftpPacket[] packets = {new SshFxpStat2("p", flags), new SshFxpLstat2("p", flags), new SshFxpFstat2(handle, flags),
            new SshFxpMkdir2("p", all), new SshFxpSetstat2("p", all), new SshFxpFsetstat2(handle, all),
            new SshFxpOpen2("p", OpenMode.APPEND, AccessMode.READ_WRITE, all), new SshFxpAttrs2(all),
            new SshFxpName2(new String[] {"a", "b"}, new SftpFileAttributes[] {all, new SftpFileAttributes2()})};
        for (SftpPacket packet : packets) {
            // out is reused, so it is reset before the packet is written and again before the copy
            // is written.
            out.reset();
            packet.writeTo(out, "UTF-8");
            byte[] bytes = out.toByteArray();
            // readFrom is static on each class, so it is looked up by reflection and given the
            // bytes after the type byte.
            SftpPacket copy = (SftpPacket) packet.getClass().getMethod("readFrom", InputStream.class, String.class)
                    .invoke(null, new ByteArrayInputStream(bytes, 1, bytes.length - 1), "UTF-8");
            assertEquals(packet.getClass(), copy.getClass());
            out.reset();
            copy.writeTo(out, "UTF-8");
            assertArrayEquals(bytes, out.toByteArray(), packet.getClass().getSimpleName());
        }
    }
}
