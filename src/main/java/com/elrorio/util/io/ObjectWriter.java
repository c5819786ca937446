package com.elrorio.util.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a value to a stream.
 */
public interface ObjectWriter<T> {

    void write(T value, OutputStream out) throws IOException;
}
