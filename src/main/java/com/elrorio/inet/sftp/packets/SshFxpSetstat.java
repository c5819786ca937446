/*
 * Models the SFTP setstat request (type 9), which pairs a path with a set of file attributes.
 * readFrom reads the id, then the path, then an SftpFileAttributes block. Because this class has
 * only one constructor, readFrom sets the id on the built packet afterwards. writeTo writes the
 * path before the attributes, the same order readFrom expects. accept passes the packet to the
 * dispatcher's setstat handler.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSetstat extends SftpPacket implements Dispatchable {
    public static final int TYPE = 9;
    private final String path;
    private final SftpFileAttributes attrs;
    /**
     * Three toString fragments, used in the order 2, 0, 1: a heading, the text before the path,
     * and the text before the attributes.
     */
    private static final String[] LABELS;

    static {
        String[] labels = new String[3];
        labels[0] = decode("");
        labels[1] = decode("");
        labels[2] = decode("");
        LABELS = labels;
    }

    // Labels are stored XOR-masked with a five-value repeating key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Java evaluates arguments left to right, so the path is read before the attributes, matching
     * the wire layout. Once the packet exists, its id is set.
     */
    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket result = new SshFxpSetstat(SshString.readValue(in, encoding), SftpFileAttributes.readFrom(in, encoding));
        result.setId(id);
        return result;
    }

    public SshFxpSetstat(String path, SftpFileAttributes attributes) {
        super(TYPE);
        // Both fields are required and non-null, so writeTo and toString can use them without
        // checks.
        Preconditions.checkNotNull(path);
        Preconditions.checkNotNull(attributes);
        this.path = path;
        this.attrs = attributes;
    }

    public String getPath() {
        return path;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream outputStream, String encoding) throws IOException {
        super.writeTo(outputStream, encoding);
        SshString.writeValue(path, encoding, outputStream);
        // The attributes are serialized by SftpFileAttributes itself and must follow the path.
        attrs.writeTo(outputStream, encoding);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpSetstat(this);
    }

    @Override
    public String toString() {
        // The attributes are appended through their own toString.
        StringBuffer result = new StringBuffer();
        result.append(LABELS[2]);
        result.append(LABELS[0]).append(path);
        result.append(LABELS[1]).append(attrs);
        return result.toString();
    }
}
