/*
 * Represents an SFTP readlink request of type 19 that carries one path. writeTo emits the base
 * packet fields and then the path as an SSH string. readFrom reads the request id and the path and
 * rebuilds the packet. accept passes the packet to a version 3 dispatcher and returns that
 * dispatcher's reply.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpReadlink extends SftpPacket implements Dispatchable {

    /**
     * Type code handed to the SftpPacket constructor.
     */
    public static final int TYPE = 19;

    private final String path;

    private static final String label;

    // Decodes the obfuscated label text used by toString
    static {
        // Each character is XORed with one of five keys chosen by its index modulo 5, so index 7
        // uses key 92. The result is interned and becomes the prefix that toString puts before the
        // path.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 10; break;
                case 1: key = 31; break;
                case 2: key = 92; break;
                case 3: key = 75; break;
                default: key = 123; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        label = new String(chars).intern();
    }

    public SshFxpReadlink(String path) {
        super(TYPE);

        // A null path is rejected at construction, so writeTo and toString can rely on the field.
        Preconditions.checkNotNull(path);

        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream outputStream, String encoding) throws IOException {
        super.writeTo(outputStream, encoding);

        // The path comes after the base fields, and readFrom reads it back in the same position.
        SshString.writeValue(path, encoding, outputStream);
    }

    public static SftpPacket readFrom(InputStream source, String encoding) throws IOException {
        // The id is read before the path, which matches the order the fields follow on the wire.
        long id = SshUint32.readLongFrom(source);

        String requestedPath = SshString.readValue(source, encoding);

        SshFxpReadlink request = new SshFxpReadlink(requestedPath);
        // The id is set after construction because the constructor takes only the path.
        request.setId(id);

        return request;
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);

        // The dispatcher must be a PacketDispatcher3; any other dispatcher type fails this cast
        // with a ClassCastException.
        return ((PacketDispatcher3) dispatcher).onSshFxpReadlink(this);
    }

    @Override
    public String toString() {
        return label + path;
    }
}
