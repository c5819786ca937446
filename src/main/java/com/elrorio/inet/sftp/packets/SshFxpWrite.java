/*
 * Models the SFTP write request (type 6): a file handle, a 64-bit offset and the data to write.
 * readFrom reads the id, the handle, the offset and the data in wire order, then sets the id on
 * the new packet. writeTo emits them in the same order after the superclass output. accept routes
 * the packet to the dispatcher's write handler. toString shows the handle bytes and the offset but
 * not the data.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpWrite extends SftpPacket implements Dispatchable {
    public static final int TYPE = 6;
    /**
     * The handle and data arrays are stored by reference, so the getters return the same arrays.
     * Changing them changes what writeTo sends.
     */
    private final byte[] handle;
    private final long offset;
    private final byte[] data;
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
                    key = 71;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // Arguments are evaluated left to right: handle string, uint64 offset, then data string,
        // matching the order writeTo emits.
        SftpPacket result = new SshFxpWrite(SshString.readValue(in), SshUint64.readLongFrom(in), SshString.readValue(in));
        result.setId(id);
        return result;
    }

    /**
     * The handle and data must be non-null. The offset is taken as given with no range check.
     */
    public SshFxpWrite(byte[] handle, long offset, byte[] data) {
        super(TYPE);
        Preconditions.checkNotNull(handle);
        Preconditions.checkNotNull(data);
        this.handle = handle;
        this.offset = offset;
        this.data = data;
    }

    public byte[] getHandle() {
        return handle;
    }

    public long getOffset() {
        return offset;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream outputStream, String encoding) throws IOException {
        super.writeTo(outputStream, encoding);
        SshString.writeValue(handle, outputStream);
        // The offset goes out as a uint64, between the handle and the data.
        SshUint64.writeLongTo(offset, outputStream);
        SshString.writeValue(data, outputStream);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Preconditions.checkNotNull(dispatcher);
        return dispatcher.onSshFxpWrite(this);
    }

    @Override
    public String toString() {
        // Tracks whether only the first handle byte is shown. In that case toString returns before
        // the offset label.
        boolean earlyExit = SftpFileAttributes.earlyExit;
        StringBuffer result = new StringBuffer();
        result.append(LABELS[0]);
        result.append(LABELS[2]);
        // Handle bytes print as signed decimals separated by spaces. For example, {4, 0} gives "4
        // 0", followed by the offset label and the offset value.
        for (int i = 0; i < handle.length; i++) {
            result.append(handle[i]);
            if (earlyExit) {
                return result.toString();
            }
            if (i < handle.length - 1) {
                result.append(' ');
            }
        }
        result.append(LABELS[1]).append(offset);
        return result.toString();
    }
}
