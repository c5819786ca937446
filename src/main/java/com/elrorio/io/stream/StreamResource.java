package com.elrorio.io.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Something streams can be opened on, for reading or for writing.
 */
public interface StreamResource {

    /**
     * canRead and canWrite tell which of the open methods applies.
     */
    boolean canRead();

    boolean canWrite();

    InputStream openInput() throws IOException;

    OutputStream openOutput() throws IOException;
}
