package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A message to one channel (RFC 4254, section 5): its type, the number the
 * recipient gave the channel, then the fields of the subclass.
 */
public abstract class ChannelMessage extends Message {

    protected final int recipient;

    protected ChannelMessage(int type, int recipient) {
        super(type);
        this.recipient = recipient;
    }

    public int getRecipient() {
        return recipient;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // Subclasses write their own fields after calling this, so the recipient always follows
        // the type.
        SshUint32.writeIntTo(recipient, out);
    }

    @Override
    public String toString() {
        // Used as the text of exceptions raised for unexpected replies.
        return type + " " + recipient;
    }
}
