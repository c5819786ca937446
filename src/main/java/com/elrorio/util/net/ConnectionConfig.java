package com.elrorio.util.net;

import com.elrorio.util.Preconditions;

/**
 * A connection request for an endpoint with a timeout in milliseconds.
 */
public class ConnectionConfig implements ConnectionRequest {
    private final Endpoint endpoint;
    private final long timeout;

    public ConnectionConfig(Endpoint endpoint, long timeout) {
        // A null endpoint fails at construction.
        Preconditions.checkNotNull(endpoint);
        this.endpoint = endpoint;
        // The timeout is not checked, so zero or negative values are kept as given.
        this.timeout = timeout;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public long getTimeout() {
        return timeout;
    }
}
