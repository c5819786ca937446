/*
 * Models the SFTP remove request (type 13), which carries a single file name. readFrom parses a
 * request id and the name from a stream and builds the packet through the private constructor.
 * writeTo appends the name after whatever SftpPacket.writeTo emits. accept hands the packet to a
 * PacketDispatcher, whose remove handler returns the reply packet.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRemove extends SftpPacket implements Dispatchable {
    public static final int TYPE = 13;
    private final String fileName;
    /**
     * Prefix for toString, computed once when the class loads.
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
                    key = 44;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The wire order is a uint32 id, then an SSH string decoded with encoding, so the id has to be
     * consumed first.
     */
    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        return new SshFxpRemove(id, SshString.readValue(in, encoding));
    }

    private SshFxpRemove(long id, String fileName) {
        // Chaining to the public constructor runs the null check on the name before the parsed id
        // is stored.
        this(fileName);
        setId(id);
    }

    public SshFxpRemove(String fileName) {
        super(TYPE);
        Preconditions.checkNotNull(fileName);
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public void writeTo(OutputStream outputStream, String encoding) throws IOException {
        super.writeTo(outputStream, encoding);
        SshString.writeValue(fileName, encoding, outputStream);
    }

    /**
     * Double dispatch: the dispatcher picks its remove-specific handler and returns that handler's
     * reply. A null dispatcher is rejected before any call.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpRemove(this);
    }

    @Override
    public String toString() {
        return LABEL + fileName;
    }
}
