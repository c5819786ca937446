package com.elrorio.inet.http;

import java.util.EventObject;

/**
 * Fired as the bytes of a request are sent or those of its response received.
 */
public class ProgressEvent extends EventObject {

    private String url;
    /**
     * A running total, not the size of the latest chunk.
     */
    private long bytes;
    /**
     * 1 means sending and 0 receiving; no constants name these values.
     */
    private int direction;

    /**
     * @param url       the URL of the request
     * @param bytes     the bytes moved so far
     * @param direction 1 while sending, 0 while receiving
     */
    public ProgressEvent(Object source, String url, long bytes, int direction) {
        super(source);
        this.url = url;
        this.bytes = bytes;
        this.direction = direction;
    }

    public String getUrl() {
        return url;
    }

    public long getBytes() {
        return bytes;
    }

    public int getDirection() {
        return direction;
    }
}
