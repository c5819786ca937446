/*
 * Holds the directory handle of a readdir request. readFrom reads the request id and then the
 * handle as raw bytes, and writeTo writes both after the header in the same order. The encoding
 * goes unused, because the handle is bytes rather than a name.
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
 * The SSH_FXP_READDIR request: reads the next entries of an open directory.
 */
public class SshFxpReaddir extends SftpPacket {

    public static final int TYPE = 12;
    private final byte[] handle;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpReaddir(SshString.readValue(in));
        packet.setId(id);
        return packet;
    }

    public SshFxpReaddir(byte[] handle) {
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
