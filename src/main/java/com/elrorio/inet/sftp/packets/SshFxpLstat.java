/*
 * Models an SFTP request of type 7 that carries a single path string. readFrom reads the request
 * id and decodes the path with the given encoding. writeTo writes the base header and then encodes
 * the path with its own encoding argument, so reading and writing with different encodings can
 * change the bytes on the wire. accept forwards the packet to PacketDispatcher.onSshFxpLstat and
 * returns its reply.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpLstat extends SftpPacket implements Dispatchable {

    public static final int TYPE = 7;
    private final String path;
    private static final String label;

    static {
        // Keys cycle as 89, 34, 83, 31 and 59 by index modulo 5, and the decoded label is interned
        // once and reused by toString.
        char[] c = "".toCharArray();
        for (int i = 0; i < c.length; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 89;
                    break;
                case 1:
                    k = 34;
                    break;
                case 2:
                    k = 83;
                    break;
                case 3:
                    k = 31;
                    break;
                default:
                    k = 59;
                    break;
            }
            c[i] ^= k;
        }
        label = new String(c).intern();
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        String path = SshString.readValue(in, encoding);
        SftpPacket packet = new SshFxpLstat(path);
        packet.setId(id);
        return packet;
    }

    public SshFxpLstat(String path) {
        super(TYPE);
        // The path is passed through Preconditions.requireNonNull before it is stored.
        Preconditions.requireNonNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(path, encoding, out);
    }

    public SftpPacket accept(PacketDispatcher packetDispatcher) throws IOException {
        Preconditions.requireNonNull(packetDispatcher);
        return packetDispatcher.onSshFxpLstat(this);
    }

    @Override
    public String toString() {
        return label + path;
    }
}
