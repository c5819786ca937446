/*
 * Models an SFTP request of type 14 that carries a path and a set of file attributes. readFrom
 * consumes the request id, the path decoded with the given encoding, and then the attributes.
 * writeTo emits the base header, the encoded path and the attributes in the same order. accept
 * forwards the packet to PacketDispatcher.onSshFxpMkdir and returns its reply.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpMkdir extends SftpPacket implements Dispatchable {

    public static final int TYPE = 14;
    private final String path;
    private final SftpFileAttributes attrs;
    private static final String[] labels;

    static {
        String[] encoded = {"", "", ""};
        labels = new String[encoded.length];
        // Each encoded entry is XORed character by character with keys 3, 97, 56, 38 and 7,
        // repeating every five positions, then interned at the same index.
        for (int n = 0; n < encoded.length; n++) {
            char[] c = encoded[n].toCharArray();
            for (int i = 0; i < c.length; i++) {
                int k;
                switch (i % 5) {
                    case 0:
                        k = 3;
                        break;
                    case 1:
                        k = 97;
                        break;
                    case 2:
                        k = 56;
                        break;
                    case 3:
                        k = 38;
                        break;
                    default:
                        k = 7;
                        break;
                }
                c[i] ^= k;
            }
            labels[n] = new String(c).intern();
        }
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String path = SshString.readValue(in, encoding);
        // The attributes come straight after the path, so they can be parsed only once the path's
        // length prefix and bytes have been read.
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, encoding);
        SftpPacket packet = new SshFxpMkdir(path, attrs);
        packet.setId(id);
        return packet;
    }

    public SshFxpMkdir(String path, SftpFileAttributes attrs) {
        super(TYPE);
        Preconditions.requireNonNull(path);
        Preconditions.requireNonNull(attrs);
        this.path = path;
        this.attrs = attrs;
    }

    public String getPath() {
        return path;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(path, encoding, out);
        attrs.writeTo(out, encoding);
    }

    public SftpPacket accept(PacketDispatcher packetDispatcher) throws IOException {
        Preconditions.requireNonNull(packetDispatcher);
        return packetDispatcher.onSshFxpMkdir(this);
    }

    @Override
    public String toString() {
        // Labels are appended in the order 0, 2, 1: label 0, then label 2 and the path, then label
        // 1 and the attributes' own toString. Unlike the handle-based packets, this output does
        // not depend on controlFlag.
        StringBuffer s = new StringBuffer();
        s.append(labels[0]);
        s.append(labels[2]).append(path);
        s.append(labels[1]).append(attrs);
        return s.toString();
    }
}
