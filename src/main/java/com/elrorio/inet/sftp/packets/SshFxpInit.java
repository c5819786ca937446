/*
 * Models the SFTP packet of type 1 that carries only a protocol version number. It is read as a
 * bare uint32 version. It is written as a one-byte type followed by that uint32, without calling
 * the base class writeTo. accept hands it to PacketDispatcher.onSshFxpInit and returns that
 * result.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpInit extends SftpPacket implements Dispatchable {

    public static final int TYPE = 1;
    private final int version;
    private static final String label;

    static {
        // Keys 31, 70, 92, 57 and 122 are applied by index modulo 5, and the label is interned
        // once for all instances.
        char[] c = "".toCharArray();
        for (int i = 0; i < c.length; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 31;
                    break;
                case 1:
                    k = 70;
                    break;
                case 2:
                    k = 92;
                    break;
                case 3:
                    k = 57;
                    break;
                default:
                    k = 122;
                    break;
            }
            c[i] ^= k;
        }
        label = new String(c).intern();
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        // Reading starts at the version, and setId is never called for this packet.
        int version = SshUint32.readIntFrom(in);
        return new SshFxpInit(version);
    }

    public SshFxpInit(int version) {
        super(TYPE);
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    // the init packet carries no request id
    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        Preconditions.requireNonNull(out);
        // The type goes out as a single byte and the version as a four-byte uint32; readFrom reads
        // back only the version part.
        SshByte.writeIntTo(type, out);
        SshUint32.writeIntTo(version, out);
    }

    public SftpPacket accept(PacketDispatcher packetDispatcher) throws IOException {
        Preconditions.requireNonNull(packetDispatcher);
        return packetDispatcher.onSshFxpInit(this);
    }

    @Override
    public String toString() {
        // Appends the version as a decimal number after the fixed label, so version 3 prints the
        // label followed by "3".
        return label + version;
    }
}
