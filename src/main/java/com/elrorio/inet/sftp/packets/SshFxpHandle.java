/*
 * Models an SFTP packet of type 102 that carries a single opaque handle. readFrom reads the
 * request id and the handle string and stores the id on the new packet. writeTo writes the base
 * header and then the handle, in the same order. The class does not implement Dispatchable, so it
 * has no accept method for PacketDispatcher.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpHandle extends SftpPacket {

    public static final int TYPE = 102;
    private final byte[] handle;
    private static final String[] labels;

    static {
        String[] encoded = {"", ""};
        labels = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] c = encoded[n].toCharArray();
            // Each entry is decoded with a XOR key that cycles every five characters (3, 28, 49,
            // 110, 85), filling labels in the same order as the encoded array.
            for (int i = 0; i < c.length; i++) {
                int k;
                switch (i % 5) {
                    case 0:
                        k = 3;
                        break;
                    case 1:
                        k = 28;
                        break;
                    case 2:
                        k = 49;
                        break;
                    case 3:
                        k = 110;
                        break;
                    default:
                        k = 85;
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
        SftpPacket packet = new SshFxpHandle(handle);
        packet.setId(id);
        return packet;
    }

    public SshFxpHandle(byte[] handle) {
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

    @Override
    public String toString() {
        // Output is label 0, then label 1, then the handle bytes as signed decimals separated by
        // single spaces, so {0, 1, 2} gives "0 1 2". When controlFlag is set, only the first byte
        // is printed.
        boolean flag = SftpFileAttributes.controlFlag;
        StringBuffer s = new StringBuffer(labels[0]);
        s.append(labels[1]);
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
