/*
 * Carries a version 4 stat request, which sends a 32-bit mask of the wanted attributes after the
 * path. readFrom decodes the id, the path in the given encoding, and the mask, in that order.
 * writeTo lets the superclass write its fields and then appends the mask.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The version 4 SSH_FXP_STAT request, which names the attributes it asks for.
 */
public class SshFxpStat2 extends SshFxpStat {

    private final AttributePresenceFlags2 flags;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String path = SshString.readValue(in, encoding);
        SftpPacket packet = new SshFxpStat2(path, new AttributePresenceFlags2(SshUint32.readIntFrom(in)));
        packet.setId(id);
        return packet;
    }

    public SshFxpStat2(String path, AttributePresenceFlags2 flags) {
        super(path);
        this.flags = flags;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        // The mask has to follow everything the superclass writes, because it is the last field of
        // the packet.
        super.writeTo(out, encoding);
        SshUint32.writeIntTo(flags.getFlags(), out);
    }
}
