/*
 * Carries bytes of a channel's secondary stream, tagged with a data type code: after the type the
 * wire order is recipient uint32, code uint32, then the bytes as one SSH string, and readFrom and
 * writeTo both follow it.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements the SSH_MSG_CHANNEL_EXTENDED_DATA message: bytes of another
 * stream of the channel, such as 1 for standard error.
 */
public class SshMsgChannelExtendedData extends ChannelMessage {

    public static final int TYPE = 95;

    /**
     * Written as a uint32 between the recipient and the data, so readFrom must read it second; the
     * data array is stored without a copy.
     */
    private final int dataTypeCode;
    private final byte[] data;

    public static SshMsgChannelExtendedData readFrom(InputStream in) throws IOException {
        int recipient = SshUint32.readIntFrom(in);
        int dataTypeCode = SshUint32.readIntFrom(in);
        return new SshMsgChannelExtendedData(recipient, dataTypeCode, SshString.readValue(in));
    }

    public SshMsgChannelExtendedData(int recipient, int dataTypeCode, byte[] data) {
        super(TYPE, recipient);
        this.dataTypeCode = dataTypeCode;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeIntTo(dataTypeCode, out);
        SshString.writeValue(data, out);
    }
}
