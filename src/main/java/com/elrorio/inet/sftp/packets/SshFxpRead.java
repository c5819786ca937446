/*
 * Holds a read request made of a handle, a 64-bit offset and a 32-bit length. readFrom reads them
 * in that order after the request id, and writeTo writes them in the same order after the header,
 * so a packet written and read back keeps all three values.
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

/**
 * The SSH_FXP_READ request: up to length bytes of an open file from an offset.
 */
public class SshFxpRead extends SftpPacket {

    public static final int TYPE = 5;
    private final byte[] handle;
    private final long offset;
    private final int length;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // Java evaluates arguments from left to right, so the handle, offset and length are taken
        // from the stream in their wire order.
        SftpPacket packet = new SshFxpRead(SshString.readValue(in), SshUint64.readLongFrom(in),
                SshUint32.readIntFrom(in));
        packet.setId(id);
        return packet;
    }

    public SshFxpRead(byte[] handle, long offset, int length) {
        super(TYPE);
        Preconditions.checkNotNull(handle);
        this.handle = handle;
        this.offset = offset;
        this.length = length;
    }

    public byte[] getHandle() {
        return handle;
    }

    public long getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(handle, out);
        SshUint64.writeLongTo(offset, out);
        SshUint32.writeIntTo(length, out);
    }
}
