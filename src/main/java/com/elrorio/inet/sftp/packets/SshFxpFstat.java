/*
 * Models an SFTP request of type 8 that identifies an open file by its handle bytes alone.
 * readFrom takes the request id and the handle string from the stream, and writeTo writes the base
 * header followed by the handle. accept routes the packet to PacketDispatcher.onSshFxpFstat and
 * passes back its reply. toString prints the handle bytes after two labels that are decoded once
 * at class load.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpFstat extends SftpPacket implements Dispatchable {

    public static final int TYPE = 8;
    private final byte[] handle;
    private static final String[] labels;

    static {
        String[] encoded = {"", ""};
        labels = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] c = encoded[n].toCharArray();
            // Each character is XORed with the key for its index modulo 5, so positions 0 and 5
            // both use 87 and position 4 uses 109.
            for (int i = 0; i < c.length; i++) {
                int k;
                switch (i % 5) {
                    case 0:
                        k = 87;
                        break;
                    case 1:
                        k = 4;
                        break;
                    case 2:
                        k = 63;
                        break;
                    case 3:
                        k = 11;
                        break;
                    default:
                        k = 109;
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
        SftpPacket packet = new SshFxpFstat(handle);
        packet.setId(id);
        return packet;
    }

    public SshFxpFstat(byte[] handle) {
        super(TYPE);
        Preconditions.requireNonNull(handle);
        this.handle = handle;
    }

    public byte[] getHandle() {
        return handle;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(handle, out);
    }

    public SftpPacket accept(PacketDispatcher packetDispatcher) throws IOException {
        Preconditions.requireNonNull(packetDispatcher);
        return packetDispatcher.onSshFxpFstat(this);
    }

    @Override
    public String toString() {
        // The buffer starts with label 1 and then label 0, followed by the handle bytes as signed
        // decimals joined by spaces, so {10, -3, 7} prints "10 -3 7". With controlFlag set the
        // loop breaks after the first byte and prints only "10". An empty handle prints just the
        // two labels.
        boolean flag = SftpFileAttributes.controlFlag;
        StringBuffer s = new StringBuffer(labels[1]);
        s.append(labels[0]);
        int i = 0;
        while (i < handle.length) {
            s.append(handle[i]);
            if (flag) {
                break;
            }
            if (i < handle.length - 1) {
                s.append(' ');
            }
            i++;
        }
        return s.toString();
    }
}
