/*
 * Represents an SFTP symlink request of type 20 that carries a link path and a target path.
 * writeTo writes the base fields, then the link path, then the target path as SSH strings.
 * readFrom reads the id and both paths in the same order and sets the id on the new packet. accept
 * sends the packet to a PacketDispatcher3 through onSshFxpSymlink. toString prints a leading label
 * followed by the two paths, each with its own label.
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

public class SshFxpSymlink extends SftpPacket implements Dispatchable {

    /**
     * Type code handed to the SftpPacket constructor.
     */
    public static final int TYPE = 20;

    /**
     * The constructor rejects null for both paths.
     */
    private final String linkPath;
    private final String targetPath;

    private static final String[] strings;

    // Decodes the obfuscated label texts used by toString
    static {
        // Three labels are built with the same five-key XOR cycle as the other packets. In
        // toString, strings[0] opens the text, strings[2] goes before the link path and strings[1]
        // goes before the target path.
        strings = new String[3];

        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 85; break;
                case 1: key = 39; break;
                case 2: key = 66; break;
                case 3: key = 105; break;
                default: key = 123; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[0] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 85; break;
                case 1: key = 39; break;
                case 2: key = 66; break;
                case 3: key = 105; break;
                default: key = 123; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[1] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 85; break;
                case 1: key = 39; break;
                case 2: key = 66; break;
                case 3: key = 105; break;
                default: key = 123; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        strings[2] = new String(chars).intern();
    }

    public SshFxpSymlink(String linkPath, String targetPath) {
        super(TYPE);

        // Both paths are required, so writeTo never has to handle a missing string.
        Preconditions.checkNotNull(linkPath);
        Preconditions.checkNotNull(targetPath);

        this.linkPath = linkPath;
        this.targetPath = targetPath;
    }

    public String getLinkPath() {
        return linkPath;
    }

    public String getTargetPath() {
        return targetPath;
    }

    @Override
    public void writeTo(OutputStream outputStream, String encoding) throws IOException {
        super.writeTo(outputStream, encoding);

        // The link path is written first and the target path second. readFrom gives the first
        // string to linkPath, so changing the order here alone would swap the two paths on the
        // receiving end.
        SshString.writeValue(linkPath, encoding, outputStream);
        SshString.writeValue(targetPath, encoding, outputStream);
    }

    public static SftpPacket readFrom(InputStream source, String encoding) throws IOException {
        long packetId = SshUint32.readLongFrom(source);

        // The first string read is the link and the second is the target, which matches the order
        // in writeTo.
        String linkPath = SshString.readValue(source, encoding);
        String targetPath = SshString.readValue(source, encoding);

        SshFxpSymlink packet = new SshFxpSymlink(linkPath, targetPath);
        // The id is set after construction because the constructor takes only the two paths.
        packet.setId(packetId);

        return packet;
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);

        // The dispatcher must be a PacketDispatcher3; any other type fails this cast with a
        // ClassCastException.
        return ((PacketDispatcher3) dispatcher).onSshFxpSymlink(this);
    }

    @Override
    public String toString() {
        boolean flag = SshFxpStatus2.flag;
        // The text is built as the leading label, then the labelled link path, then the labelled
        // target path.
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[0]);
        buffer.append(strings[2]).append(linkPath);
        buffer.append(strings[1]).append(targetPath);
        String result = buffer.toString();
        if (Preconditions.counter != 0) {
            SshFxpStatus2.flag = !flag;
        }
        return result;
    }
}
