package com.elrorio.util;

/**
 * A transfer rate in bits per second.
 */
public class Bandwidth {

    private final long bitsPerSecond;

    /**
     * No range check: zero or negative rates are stored as given.
     */
    public Bandwidth(long bitsPerSecond) {
        this.bitsPerSecond = bitsPerSecond;
    }

    /**
     * @return the rate in bits per second.
     */
    public long value() {
        return bitsPerSecond;
    }

    @Override
    public String toString() {
        return bitsPerSecond + " bit/s";
    }
}
