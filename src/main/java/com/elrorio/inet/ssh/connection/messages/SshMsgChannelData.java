/*
 * Carries a chunk of a channel's main byte stream to the recipient channel: on the wire the
 * recipient uint32 comes first, then the bytes as one SSH string, and readFrom and writeTo keep
 * that order.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements the SSH_MSG_CHANNEL_DATA message: bytes of the channel's stream.
 */
public class SshMsgChannelData extends ChannelMessage {

    public static final int TYPE = 94;

    /**
     * Held as given, not copied, and getData returns this same array.
     */
    private final byte[] data;

    public static SshMsgChannelData readFrom(InputStream in) throws IOException {
        int recipient = SshUint32.readIntFrom(in);
        return new SshMsgChannelData(recipient, SshString.readValue(in));
    }

    public SshMsgChannelData(int recipient, byte[] data) {
        super(TYPE, recipient);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeValue(data, out);
    }
}
