/*
 * Contract that produces bytes from a stream or a byte array under an armor switch, with failures
 * surfacing as IOException.
 */
package com.elrorio.pgp;

import java.io.IOException;
import java.io.InputStream;

public interface Processor {

    byte[] process(InputStream inputStream, boolean armor) throws IOException;

    byte[] process(byte[] data, boolean armor) throws IOException;
}
