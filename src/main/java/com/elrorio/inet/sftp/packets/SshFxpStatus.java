/*
 * Models an SFTP status reply (type 101), which holds a request id and an integer code. Unlike the
 * request classes beside it, it does not implement Dispatchable, so it is not routed through
 * PacketDispatcher. readFrom parses the id and then the code, and writeTo appends the code after
 * the superclass output. toString joins two labels and the code.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatus extends SftpPacket {

    public static final int TYPE = 101;
    /**
     * Protected, so subclasses can read the code directly. It is read and written as a uint32.
     */
    protected final int code;
    private static final String[] LABELS;

    static {
        String[] labels = new String[2];
        labels[0] = decode("");
        labels[1] = decode("");
        LABELS = labels;
    }

    // Labels are stored XOR-masked with a five-value repeating key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The id comes first as a uint32 in a long, then the code through readIntFrom.
     */
    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        return new SshFxpStatus(id, SshUint32.readIntFrom(in));
    }

    private SshFxpStatus(long id, int code) {
        // Delegates to the public constructor, then records the id parsed from the stream.
        this(code);
        setId(id);
    }

    public SshFxpStatus(int code) {
        super(TYPE);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public void writeTo(OutputStream outputStream, String encoding) throws IOException {
        super.writeTo(outputStream, encoding);
        SshUint32.writeIntTo(code, outputStream);
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append(LABELS[0]);
        result.append(LABELS[1]).append(code);
        return result.toString();
    }
}
