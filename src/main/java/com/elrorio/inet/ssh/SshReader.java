/*
 * Wraps a stream as a DataInputStream and adds readers for SSH strings and unsigned 32-bit
 * integers. readString decodes the string bytes as UTF-8. readUint32 returns a long, so values
 * above 2^31 - 1 stay positive.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the SSH data types (RFC 4251, section 5) from a stream.
 */
public class SshReader extends DataInputStream {

    public SshReader(InputStream in) {
        super(in);
    }

    public byte[] readStringAsByteArray() throws IOException {
        return SshString.readValue(this);
    }

    public String readString() throws IOException {
        return new String(readStringAsByteArray(), StandardCharsets.UTF_8);
    }

    public long readUint32() throws IOException {
        return SshUint32.readLongFrom(this);
    }
}
