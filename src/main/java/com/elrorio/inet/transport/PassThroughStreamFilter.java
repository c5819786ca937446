/*
 * StreamFilter whose four methods return the stream they are given unchanged. Wrapping and
 * unwrapping therefore do nothing, and a null argument comes back as null.
 */
package com.elrorio.inet.transport;

import java.io.InputStream;
import java.io.OutputStream;

public class PassThroughStreamFilter implements StreamFilter {

    @Override
    public InputStream wrapInput(InputStream input) {
        return input;
    }

    @Override
    public InputStream unwrapInput(InputStream input) {
        return input;
    }

    @Override
    public OutputStream wrapOutput(OutputStream output) {
        return output;
    }

    @Override
    public OutputStream unwrapOutput(OutputStream output) {
        return output;
    }
}
