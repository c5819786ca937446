package com.elrorio.inet.transfer.protocol.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The server's answer to a request: success with a value and a text (the UDP
 * port of a block transfer, a unique name), or failure with its reason.
 */
public class ReplyMessage extends Message {

    public final boolean ok;
    public final long value;
    /**
     * May be null; it is written with writeNullable.
     */
    public final String text;

    public ReplyMessage(boolean ok, long value, String text) {
        this.ok = ok;
        this.value = value;
        this.text = text;
    }

    public ReplyMessage(DataInputStream in) throws IOException {
        // Arguments evaluate left to right, which is the wire order of the fields.
        this(in.readBoolean(), in.readLong(), readNullable(in));
    }

    @Override
    protected int getType() {
        return REPLY;
    }

    @Override
    protected void writeFields(DataOutputStream out) throws IOException {
        out.writeBoolean(ok);
        out.writeLong(value);
        writeNullable(out, text);
    }
}
