/*
 * Holds the handle named in a close request. readFrom reads the request id and then the handle as
 * an SSH string, and writeTo writes both after the header in the same order.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH_FXP_CLOSE request: closes a file or directory handle.
 */
public class SshFxpClose extends SftpPacket {

    public static final int TYPE = 4;
    private final byte[] handle;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The handle is read without the encoding and kept as raw bytes, because it is not a file
        // name.
        SftpPacket packet = new SshFxpClose(SshString.readValue(in));
        packet.setId(id);
        return packet;
    }

    public SshFxpClose(byte[] handle) {
        super(TYPE);
        Preconditions.checkNotNull(handle);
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
}
