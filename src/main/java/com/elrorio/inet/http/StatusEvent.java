package com.elrorio.inet.http;

import java.util.EventObject;

/**
 * Fired when the connection for a request is up.
 */
public class StatusEvent extends EventObject {

    private String url;

    /**
     * Tells which request's connection is up.
     */
    public StatusEvent(Object source, String url) {
        super(source);
        this.url = url;
    }

    /**
     * @return the URL of the request
     */
    public String getUrl() {
        return url;
    }
}
