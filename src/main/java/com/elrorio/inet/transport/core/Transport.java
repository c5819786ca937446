package com.elrorio.inet.transport.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A two-way byte channel that a protocol runs on, such as an SSH session
 * channel carrying a subsystem.
 */
public interface Transport {

    /**
     * Each getter may throw IOException, so callers must handle failure when getting a stream, not
     * only when using it.
     */
    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    void close() throws IOException;
}
