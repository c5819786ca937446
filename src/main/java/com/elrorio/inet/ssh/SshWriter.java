/*
 * Wraps a stream as a DataOutputStream and adds writers for SSH strings and unsigned 32-bit
 * integers. A String is encoded as UTF-8 and then written through the byte-array form. writeUint32
 * takes a long, so the full unsigned range fits.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes the SSH data types (RFC 4251, section 5) to a stream.
 */
public class SshWriter extends DataOutputStream {

    public SshWriter(OutputStream out) {
        super(out);
    }

    public void writeString(byte[] value) throws IOException {
        SshString.writeValue(value, this);
    }

    public void writeString(String value) throws IOException {
        writeString(value.getBytes(StandardCharsets.UTF_8));
    }

    public void writeUint32(long value) throws IOException {
        SshUint32.writeLongTo(value, this);
    }
}
