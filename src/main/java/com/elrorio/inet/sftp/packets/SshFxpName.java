/*
 * Carries a list of entries as three parallel arrays, where index i of names, longNames and attrs
 * describes one entry. readFrom reads a count and then, for each entry, a name, a long name and an
 * ATTRS structure. writeTo writes the count and the same fields in the same order after the
 * header.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH_FXP_NAME reply: names with their long (ls -l) form and attributes,
 * the entries of a directory or the answer to a path request.
 */
public class SshFxpName extends SftpPacket {

    public static final int TYPE = 104;
    protected final String[] names;
    protected final String[] longNames;
    protected final SftpFileAttributes[] attrs;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // This count sizes all three arrays; a count of zero gives empty arrays.
        int count = SshUint32.readIntFrom(in);
        String[] names = new String[count];
        String[] longNames = new String[count];
        SftpFileAttributes[] attrs = new SftpFileAttributes[count];
        // Each entry's attributes are read straight after its names, because ATTRS carries no
        // length and its size depends on its own flags.
        for (int i = 0; i < count; i++) {
            names[i] = SshString.readValue(in, encoding);
            longNames[i] = SshString.readValue(in, encoding);
            attrs[i] = SftpFileAttributes.readFrom(in, encoding);
        }
        SftpPacket packet = new SshFxpName(names, longNames, attrs);
        packet.setId(id);
        return packet;
    }

    public SshFxpName(String[] names, String[] longNames, SftpFileAttributes[] attrs) {
        super(TYPE);
        Preconditions.checkNotNull(names);
        Preconditions.checkNotNull(attrs);
        this.names = names;
        this.longNames = longNames;
        this.attrs = attrs;
    }

    public String[] getNames() {
        return names;
    }

    public String[] getLongNames() {
        return longNames;
    }

    public SftpFileAttributes[] getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        // The count is taken from names, so longNames and attrs must hold at least as many items,
        // or the loop throws ArrayIndexOutOfBoundsException.
        SshUint32.writeIntTo(names.length, out);
        for (int i = 0; i < names.length; i++) {
            SshString.writeValue(names[i], encoding, out);
            SshString.writeValue(longNames[i], encoding, out);
            attrs[i].writeTo(out, encoding);
        }
    }
}
