/*
 * Holds the old and new paths of a rename request. readFrom reads the request id, then the old
 * path, then the new one, and writeTo writes them after the header in that same order. Swapping
 * the order on either side would rename in the wrong direction.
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
 * The SSH_FXP_RENAME request: gives a file or directory a new path.
 */
public class SshFxpRename extends SftpPacket {

    public static final int TYPE = 18;
    private final String oldPath;
    private final String newPath;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The old path goes into a local first, so it is clearly taken from the stream before the
        // new path.
        String oldPath = SshString.readValue(in, encoding);
        SftpPacket packet = new SshFxpRename(oldPath, SshString.readValue(in, encoding));
        packet.setId(id);
        return packet;
    }

    public SshFxpRename(String oldPath, String newPath) {
        super(TYPE);
        Preconditions.checkNotNull(oldPath);
        Preconditions.checkNotNull(newPath);
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    public String getOldPath() {
        return oldPath;
    }

    public String getNewPath() {
        return newPath;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(oldPath, encoding, out);
        SshString.writeValue(newPath, encoding, out);
    }
}
