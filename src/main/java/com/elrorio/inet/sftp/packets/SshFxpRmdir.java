/*
 * Models the SFTP rmdir request (type 15), whose only field is a directory path. readFrom reads
 * the id and then the path, and passes both to a private constructor that stores the id after the
 * public constructor has validated the path. writeTo emits the path after the superclass output,
 * mirroring the read order. accept routes the packet to the dispatcher's rmdir handler.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRmdir extends SftpPacket implements Dispatchable {
    public static final int TYPE = 15;
    private final String path;
    /**
     * Text placed before the path in toString.
     */
    private static final String LABEL;

    static {
        LABEL = decode("");
    }

    // Labels are stored XOR-masked with a five-value repeating key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The request id is read as an unsigned 32-bit value into a long before the path string.
     * Swapping these reads would misparse the packet.
     */
    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        return new SshFxpRmdir(id, SshString.readValue(in, encoding));
    }

    private SshFxpRmdir(long id, String path) {
        // Path validation happens in the chained constructor, so setId only runs on a valid
        // packet.
        this(path);
        setId(id);
    }

    public SshFxpRmdir(String path) {
        super(TYPE);
        Preconditions.checkNotNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream outputStream, String encoding) throws IOException {
        super.writeTo(outputStream, encoding);
        SshString.writeValue(path, encoding, outputStream);
    }

    /**
     * Returns whatever reply the dispatcher's rmdir handler builds for this packet.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpRmdir(this);
    }

    @Override
    public String toString() {
        return LABEL + path;
    }
}
