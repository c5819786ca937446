/*
 * Holds the path of an open-directory request. readFrom reads the request id and then the path,
 * decoded with the given encoding, and writeTo writes both after the header in the same order. The
 * path is a String, so the same encoding must be used when reading and when writing for names to
 * survive the round trip.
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
 * The SSH_FXP_OPENDIR request: opens a directory for reading its entries.
 */
public class SshFxpOpendir extends SftpPacket {

    public static final int TYPE = 11;
    private final String path;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpOpendir(SshString.readValue(in, encoding));
        packet.setId(id);
        return packet;
    }

    public SshFxpOpendir(String path) {
        super(TYPE);
        Preconditions.checkNotNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(path, encoding, out);
    }
}
