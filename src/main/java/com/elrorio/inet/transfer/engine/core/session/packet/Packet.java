/*
 * Defines the datagram format shared by all transfer-engine packets and converts packets to bytes
 * and back. Subclasses supply a type code and, if they carry fields, write them after the header.
 * read parses the header, then the fields in the same order, and builds the matching subclass.
 * Receivers then call accept, which casts the listener to the interface that packet type needs.
 */
package com.elrorio.inet.transfer.engine.core.session.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * A datagram of the block transfer engine. On the wire a packet is its type
 * byte, the id of the channel it belongs to, and its fields.
 */
public abstract class Packet {

    /**
     * Type codes are written as the first byte, and read maps each one back to its class, so both
     * sides must agree on them.
     */
    protected static final int DATA = 1;
    protected static final int ACK = 2;
    protected static final int BLOCK_STATUS = 3;
    protected static final int PING = 4;
    protected static final int TIMESTAMP = 5;
    protected static final int FINISH = 6;
    protected static final int COMPLETE = 7;
    protected static final int CANCEL = 8;
    protected static final int ERROR = 9;

    public final int id;
    public InetSocketAddress source;
    public InetSocketAddress target;

    protected Packet(int id) {
        this.id = id;
    }

    /**
     * Each subclass casts the listener to its own interface, so a listener that lacks it gets a
     * ClassCastException.
     */
    public abstract void accept(PacketListener listener);

    protected abstract int getType();

    /**
     * Packets without fields, such as Finish or Cancel, keep this empty default and are header
     * only: 1 type byte plus a 4-byte id, 5 bytes.
     */
    protected void writeFields(DataOutputStream out) throws IOException {
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        out.writeByte(getType());
        out.writeInt(id);
        writeFields(out);
        return buffer.toByteArray();
    }

    public static Packet read(byte[] bytes, int length) throws IOException {
        // Only the first length bytes are parsed, so a larger reused receive buffer works; a
        // datagram that is too short ends in an EOFException from the reads.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes, 0, length));
        int type = in.readUnsignedByte();
        int id = in.readInt();
        switch (type) {
            case DATA: {
                int block = in.readInt();
                int index = in.readInt();
                int count = in.readInt();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                return new DataPacket(id, block, index, count, data);
            }
            case ACK:
                return new AckPacket(id, in.readInt());
            case BLOCK_STATUS:
                return new BlockStatusPacket(id, in.readInt(), in.readLong(), in.readLong());
            case PING:
                return new PingPacket(id, in.readLong());
            case TIMESTAMP:
                return new TimestampPacket(id, in.readLong());
            case FINISH:
                return new FinishPacket(id);
            case COMPLETE:
                return new CompletePacket(id);
            case CANCEL:
                return new CancelPacket(id);
            case ERROR:
                return new ErrorPacket(id);
            default:
                throw new IOException("Unknown packet type " + type);
        }
    }
}
