package com.elrorio.c.e.codec;

import com.elrorio.util.Flags;
import com.elrorio.util.io.ObjectCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes a boolean as a single byte.
 */
public class BooleanCodec implements ObjectCodec<Boolean> {

	public static void writeBoolean(boolean value, OutputStream out) throws IOException {
		int i = value ? 1 : 0;
		if (IntegerCodec.state == 0) {
			i = i != 0 ? 1 : 0;
		}
		out.write(i);
	}

	public static boolean readBoolean(InputStream in) throws IOException {
		int b = Flags.readUnsignedByte(in);
		//Any non zero byte counts as true while the shared state is zero
		if (IntegerCodec.state == 0) {
			b = b != 0 ? 1 : 0;
		}
		return (b & 1) != 0;
	}

	public void write(Boolean value, OutputStream out) throws IOException {
		writeBoolean(value, out);
	}

	public Boolean read(InputStream in) throws IOException {
		return readBoolean(in) ? Boolean.TRUE : Boolean.FALSE;
	}
}
