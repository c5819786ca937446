package com.elrorio.inet.transfer.protocol.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks the server for one operation on a path. A block transfer also names
 * the channel id and the UDP port of the client's side of it.
 */
public class RequestMessage extends Message {

    /** value: the security mode; 0 keeps the connection plain. */
    public static final int SECURE = 1;
    public static final int LIST = 2;
    public static final int INFO = 3;
    /** value: the modification time in ms. */
    public static final int SET_TIME = 4;
    /** path: the directory; target: the wanted name. */
    public static final int UNIQUE_NAME = 5;
    public static final int RENAME = 6;
    public static final int MAKE_DIRECTORY = 7;
    /** value: 1 to delete a directory with its content. */
    public static final int DELETE = 8;
    /** value: the offset to start from. */
    public static final int DOWNLOAD = 9;
    /** value: the offset to start from. */
    public static final int UPLOAD = 10;

    /**
     * Bits for flags. They share values with operation codes but belong to a different field.
     */
    public static final int COMPRESSED = 1;
    /** The server keeps what it received of a failed upload. */
    public static final int RESUMABLE = 2;

    public final int operation;
    public final String path;
    /**
     * path goes through writeUTF, so it must not be null; target may be null.
     */
    public final String target;
    public final long value;
    public final int channel;
    /**
     * Sent as 16 bits and read unsigned, so 0 to 65535 round trip and any higher bits are lost.
     */
    public final int port;
    /**
     * Sent as one byte; only the low 8 bits survive.
     */
    public final int flags;

    public RequestMessage(int operation, String path, String target, long value, int channel, int port, int flags) {
        this.operation = operation;
        this.path = path;
        this.target = target;
        this.value = value;
        this.channel = channel;
        this.port = port;
        this.flags = flags;
    }

    public RequestMessage(int operation, String path, String target, long value) {
        // For requests that are not block transfers: channel, port and flags are 0.
        this(operation, path, target, value, 0, 0, 0);
    }

    public RequestMessage(DataInputStream in) throws IOException {
        // Arguments evaluate left to right in wire order; operation is one unsigned byte.
        this(in.readUnsignedByte(), in.readUTF(), readNullable(in), in.readLong(), in.readInt(), in.readUnsignedShort(), in.readUnsignedByte());
    }

    @Override
    protected int getType() {
        return REQUEST;
    }

    @Override
    protected void writeFields(DataOutputStream out) throws IOException {
        out.writeByte(operation);
        out.writeUTF(path);
        writeNullable(out, target);
        out.writeLong(value);
        out.writeInt(channel);
        out.writeShort(port);
        out.writeByte(flags);
    }
}
