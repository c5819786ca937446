package com.elrorio.util.net;

/**
 * An open connection between two endpoints.
 *
 * @param <M> the type of the messages the connection carries
 */
public interface Connection<M> {

    Endpoint getLocalEndpoint();

    Endpoint getRemoteEndpoint();

    boolean isClosed();

    void close();
}
