package com.elrorio.util.io;

import java.io.IOException;

/**
 * Keeps one value in a stream source.
 */
public interface ObjectStore<T> {

    boolean isReadable();

    boolean isWritable();

    T read() throws IOException;

    void write(T value) throws IOException;

    /**
     * @return a store like this one that keeps its value in the given source
     */
    ObjectStore<T> withSource(StreamSource source);
}
