/*
 * Reads and writes a version 4 name reply: the id, a count, then for each entry a name followed by
 * a version 4 attribute block, with no long-name string between them. readFrom fills parallel name
 * and attribute arrays of length count, and writeTo writes them back out in the same order.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The version 4 SSH_FXP_NAME reply: names with version 4 attributes, and no
 * long names.
 */
public class SshFxpName2 extends SshFxpName {

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        int count = SshUint32.readIntFrom(in);
        String[] names = new String[count];
        SftpFileAttributes[] attrs = new SftpFileAttributes[count];
        for (int i = 0; i < count; i++) {
            names[i] = SshString.readValue(in, encoding);
            attrs[i] = SftpFileAttributes2.readFrom(in, encoding);
        }
        SftpPacket packet = new SshFxpName2(names, attrs);
        packet.setId(id);
        return packet;
    }

    public SshFxpName2(String[] names, SftpFileAttributes[] attrs) {
        // Long names are null, because this layout carries none.
        super(names, null, attrs);
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        // Writes the type byte and id itself, then the count and the pairs. attrs must be at least
        // as long as names, or the loop throws when it indexes past the end.
        SshByte.writeIntTo(type, out);
        SshUint32.writeLongTo(id, out);
        SshUint32.writeIntTo(names.length, out);
        for (int i = 0; i < names.length; i++) {
            SshString.writeValue(names[i], encoding, out);
            attrs[i].writeTo(out, encoding);
        }
    }
}
