/*
 * StreamWrapper that puts a WrappedInputStream over inputs and an InflatingOutputStream over
 * outputs, building a new wrapper on every call.
 */
package com.elrorio.inet.transport;

import com.elrorio.io.stream.InflatingOutputStream;
import com.elrorio.util.io.WrappedInputStream;

import java.io.InputStream;
import java.io.OutputStream;

public class StreamWrapperFactory implements StreamWrapper {

    @Override
    public InputStream wrapInput(InputStream stream) {
        return new WrappedInputStream(stream);
    }

    @Override
    public OutputStream wrapOutput(OutputStream stream) {
        return new InflatingOutputStream(stream);
    }
}
