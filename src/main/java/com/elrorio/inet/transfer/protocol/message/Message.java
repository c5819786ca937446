/*
 * Frames file-transfer protocol messages as a type byte followed by type-specific fields. write
 * adds the byte, and read dispatches on it to the subclass's stream constructor, which parses the
 * rest. Helpers encode optional strings.
 */
package com.elrorio.inet.transfer.protocol.message;

import com.elrorio.inet.transport.message.LoginMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A message of the file transfer protocol. On the wire a message is its type
 * byte followed by its fields.
 */
public abstract class Message {

    protected static final int LOGIN = 1;
    protected static final int ENTRIES = 2;
    protected static final int REQUEST = 3;
    protected static final int REPLY = 4;

    protected abstract int getType();

    protected abstract void writeFields(DataOutputStream out) throws IOException;

    public void write(DataOutputStream out) throws IOException {
        out.writeByte(getType());
        writeFields(out);
    }

    /**
     * A boolean presence flag goes before the string because writeUTF cannot write null;
     * readNullable mirrors this.
     */
    protected static void writeNullable(DataOutputStream out, String value) throws IOException {
        out.writeBoolean(value != null);
        if (value != null) {
            out.writeUTF(value);
        }
    }

    protected static String readNullable(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    /**
     * Reads only the type byte itself; each subclass constructor reads its own fields, and an
     * unknown code throws an IOException.
     */
    public static Message read(DataInputStream in) throws IOException {
        int type = in.readUnsignedByte();
        switch (type) {
            case LOGIN:
                return new LoginMessage(in);
            case ENTRIES:
                return new EntryMessage(in);
            case REQUEST:
                return new RequestMessage(in);
            case REPLY:
                return new ReplyMessage(in);
            default:
                throw new IOException("Unknown message type " + type);
        }
    }
}
