/*
 * Contract that checks data, given as bytes or as a stream, against separate signature bytes, with
 * failures surfacing as IOException.
 */
package com.elrorio.pgp;

import java.io.IOException;
import java.io.InputStream;

public interface Verifier {

    void verify(byte[] data, byte[] signature) throws IOException;

    void verify(InputStream inputStream, byte[] signature) throws IOException;
}
