package com.elrorio.util.net;

/**
 * The server side of a message connection, carried over a transport connection.
 *
 * @param <M> the type of the messages the connection carries
 */
public interface ServerConnection<M> extends Connection<M> {

    /**
     * The connection that this one's messages travel over; it is raw, not typed by M.
     */
    Connection getTransport();

    Endpoint getEndpoint();

    <T> T getAttribute(Object key);

    <T> void setAttribute(Object key, T value);
}
