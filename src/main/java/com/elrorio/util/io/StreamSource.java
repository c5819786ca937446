package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Something streams can be opened on, for reading or for writing.
 */
public interface StreamSource {

    boolean isReadable();

    boolean isWritable();

    InputStream openInputStream() throws IOException;

    OutputStream openOutputStream() throws IOException;
}
