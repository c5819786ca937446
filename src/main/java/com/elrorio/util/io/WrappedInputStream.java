package com.elrorio.util.io;

import java.io.InputStream;
import java.util.zip.DeflaterInputStream;

/**
 * Compresses (zlib) the data read through it; InflatingOutputStream
 * restores it.
 */
public class WrappedInputStream extends DeflaterInputStream {

    public WrappedInputStream(InputStream in) {
        // Uses the default compression level. Reads return the compressed bytes, not those of in.
        super(in);
    }
}
