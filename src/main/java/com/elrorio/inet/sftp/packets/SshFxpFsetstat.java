/*
 * Models an SFTP request of type 10 that carries a file handle and a set of file attributes.
 * readFrom parses the request id, the handle as an SSH string and then the attributes. writeTo
 * emits the base header, the handle and the attributes in that same order, so the two methods must
 * stay in step. accept hands the packet to a PacketDispatcher and returns whatever packet
 * onSshFxpFsetstat produces.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpFsetstat extends SftpPacket implements Dispatchable {

    public static final int TYPE = 10;
    private final byte[] handle;
    private final SftpFileAttributes attrs;
    private static final String[] labels;

    static {
        String[] encoded = {"", "", ""};
        labels = new String[encoded.length];
        // Each entry is decoded by XORing its characters with keys 47, 35, 10, 87 and 68,
        // repeating every five positions, and the interned results keep the index order of the
        // encoded array.
        for (int n = 0; n < encoded.length; n++) {
            char[] c = encoded[n].toCharArray();
            for (int i = 0; i < c.length; i++) {
                int k;
                switch (i % 5) {
                    case 0:
                        k = 47;
                        break;
                    case 1:
                        k = 35;
                        break;
                    case 2:
                        k = 10;
                        break;
                    case 3:
                        k = 87;
                        break;
                    default:
                        k = 68;
                        break;
                }
                c[i] ^= k;
            }
            labels[n] = new String(c).intern();
        }
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readValue(in);
        // The attributes follow the handle directly, so they are parsed only after the handle's
        // length prefix and bytes have been consumed.
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, encoding);
        SftpPacket packet = new SshFxpFsetstat(handle, attrs);
        packet.setId(id);
        return packet;
    }

    public SshFxpFsetstat(byte[] handle, SftpFileAttributes attrs) {
        super(TYPE);
        Preconditions.requireNonNull(handle);
        Preconditions.requireNonNull(attrs);
        this.handle = handle;
        this.attrs = attrs;
    }

    public byte[] getHandle() {
        return handle;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(handle, out);
        attrs.writeTo(out, encoding);
    }

    public SftpPacket accept(PacketDispatcher packetDispatcher) throws IOException {
        Preconditions.requireNonNull(packetDispatcher);
        return packetDispatcher.onSshFxpFsetstat(this);
    }

    @Override
    public String toString() {
        // Output is label 1, label 2, then each handle byte as a signed decimal with single
        // spaces, so {5, -1} gives "5 -1", then label 0 and the attributes. With controlFlag set
        // it stops after the first byte. An empty handle skips the loop, so in that case the
        // attributes are appended whatever the flag.
        boolean flag = SftpFileAttributes.controlFlag;
        StringBuffer s = new StringBuffer();
        s.append(labels[1]);
        s.append(labels[2]);
        int i = 0;
        while (i < handle.length) {
            s.append(handle[i]);
            if (flag) {
                // with the flag set, the attributes are left out
                return s.toString();
            }
            if (i < handle.length - 1) {
                s.append(' ');
            }
            i++;
        }
        s.append(labels[0]).append(attrs);
        return s.toString();
    }
}
