package com.elrorio.c.e.codec;

import com.elrorio.util.ByteOrderCodec;
import com.elrorio.util.Flags;
import com.elrorio.util.Preconditions;
import com.elrorio.util.io.ObjectCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encode and decode integers into 4 bytes of data.
 * There is a delegate version using a ByteOrderCodec so that endian choice, or even encoding could be changed.
 * The class has static methods so that these may be called without creating an instance.
 */
public class IntegerCodec implements ObjectCodec<Integer> {

	private final ByteOrderCodec codec;

	/** Shared state counter. */
	public static int state;

	public static void writeInt(int i, ByteOrderCodec codec, OutputStream out) throws IOException {
		out.write(codec.putInt(i, new byte[4], 0));
	}

	public static void writeBigEndian(int i, OutputStream out) throws IOException {
		out.write(i >>> 24);
		out.write(i >>> 16);
		out.write(i >>> 8);
		out.write(i);
	}

	public static void writeLittleEndian(int i, OutputStream out) throws IOException {
		out.write(i);
		out.write(i >>> 8);
		out.write(i >>> 16);
		out.write(i >>> 24);
	}

	public static int readInt(ByteOrderCodec codec, InputStream in) throws IOException {
		return codec.getInt(Flags.readFully(new byte[4], in), 0);
	}

	public static int readBigEndian(InputStream in) throws IOException {
		int current = IntegerCodec.state;
		int i = (Flags.readUnsignedByte(in) << 24) | (Flags.readUnsignedByte(in) << 16) | (Flags.readUnsignedByte(in) << 8) | Flags.readUnsignedByte(in);
		if (Preconditions.state != 0) {
			current++;
			IntegerCodec.state = current;
		}
		return i;
	}

	public static int readLittleEndian(InputStream in) throws IOException {
		int current = IntegerCodec.state;
		int i = Flags.readUnsignedByte(in) | (Flags.readUnsignedByte(in) << 8) | (Flags.readUnsignedByte(in) << 16) | (Flags.readUnsignedByte(in) << 24);
		if (current != 0) {
			int shared = Preconditions.state;
			shared++;
			Preconditions.state = shared;
		}
		return i;
	}

	public IntegerCodec(ByteOrderCodec codec) {
		this.codec = codec;
	}

	public void write(Integer i, OutputStream out) throws IOException {
		writeInt(i, codec, out);
	}

	public Integer read(InputStream in) throws IOException {
		return readInt(codec, in);
	}
}
