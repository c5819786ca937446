/*
 * Models a window grant: the sender lets the recipient channel send that many more bytes. After
 * the recipient one uint32 count follows, and readFrom and writeTo keep that order.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements the SSH_MSG_CHANNEL_WINDOW_ADJUST message: the sender takes in
 * that many bytes more.
 */
public class SshMsgChannelWindowAdjust extends ChannelMessage {

    public static final int TYPE = 93;

    /**
     * A uint32 in a long, so a grant of up to 4294967295 bytes stays positive.
     */
    private final long bytesToAdd;

    public static SshMsgChannelWindowAdjust readFrom(InputStream in) throws IOException {
        int recipient = SshUint32.readIntFrom(in);
        return new SshMsgChannelWindowAdjust(recipient, SshUint32.readLongFrom(in));
    }

    public SshMsgChannelWindowAdjust(int recipient, long bytesToAdd) {
        super(TYPE, recipient);
        this.bytesToAdd = bytesToAdd;
    }

    public long getBytesToAdd() {
        return bytesToAdd;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(bytesToAdd, out);
    }
}
