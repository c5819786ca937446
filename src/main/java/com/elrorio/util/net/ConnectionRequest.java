package com.elrorio.util.net;

/**
 * What is needed to open a connection: where to, and how long to wait.
 */
public interface ConnectionRequest {

    /**
     * The address the connection is opened to; the timeout below applies to both connecting and
     * reading.
     */
    Endpoint getEndpoint();

    /**
     * @return the connect and read timeout in milliseconds
     */
    long getTimeout();
}
