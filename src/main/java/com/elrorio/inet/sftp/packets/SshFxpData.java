/*
 * Holds a block of raw bytes as an SFTP packet of type 103. readFrom reads a request id and a
 * length-prefixed SSH string and stores the id on the new packet; writeTo writes the base packet
 * header and then the same string. toString returns a fixed label that is built once when the
 * class loads.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpData extends SftpPacket {

    public static final int TYPE = 103;
    private final byte[] data;
    private static final String label;

    static {
        // Each character is XORed with the key for its index modulo 5, so indexes 0 and 5 use 7
        // and index 4 uses 27; the interned result is shared by every instance.
        char[] c = "".toCharArray();
        for (int i = 0; i < c.length; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 7;
                    break;
                case 1:
                    k = 12;
                    break;
                case 2:
                    k = 118;
                    break;
                case 3:
                    k = 37;
                    break;
                default:
                    k = 27;
                    break;
            }
            c[i] ^= k;
        }
        label = new String(c).intern();
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        byte[] data = SshString.readValue(in);
        SftpPacket packet = new SshFxpData(data);
        packet.setId(id);
        return packet;
    }

    public SshFxpData(byte[] data) {
        this(data, 0, data.length);
    }

    public SshFxpData(byte[] data, int offset, int length) {
        super(TYPE);
        // Only the requested slice is copied: offset 2 and length 4 on a 10-byte array keep bytes
        // 2 to 5, and a range past the array end makes System.arraycopy throw.
        this.data = new byte[length];
        System.arraycopy(data, offset, this.data, 0, this.data.length);
    }

    /**
     * Returns the stored copy itself, so a caller's changes show up in later writeTo calls.
     */
    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(data, out);
    }

    @Override
    public String toString() {
        return label;
    }
}
