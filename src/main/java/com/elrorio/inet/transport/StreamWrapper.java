package com.elrorio.inet.transport;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps the streams a transfer reads from and writes to.
 */
public interface StreamWrapper {

    /**
     * Returns the stream to use in place of the given one.
     */
    InputStream wrapInput(InputStream stream);

    OutputStream wrapOutput(OutputStream stream);
}
