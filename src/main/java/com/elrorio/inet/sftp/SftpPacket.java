package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An SFTP packet: its type, then the request id that pairs a reply with its
 * request, then the fields written by the subclass.
 */
public abstract class SftpPacket extends Message {

    protected SftpPacket(int type) {
        super(type);
    }

    /**
     * Writes the packet without its length.
     *
     * @param encoding the charset of the file names
     */
    public void writeTo(OutputStream out, String encoding) throws IOException {
        // The superclass writes the packet type first.
        super.writeTo(out);
        // The id follows the type as a 32-bit value. The encoding is for the strings the
        // subclasses write.
        SshUint32.writeLongTo(id, out);
    }
}
