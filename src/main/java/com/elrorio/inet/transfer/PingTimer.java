package com.elrorio.inet.transfer;

/**
 * Keeps the latest round-trip measurement of a transfer and the interval, in
 * microseconds, between its pings.
 */
public interface PingTimer {

    public void setRoundTrip(long roundTrip);

    public long getRoundTrip();

    /**
     * The time between pings, in microseconds.
     */
    public long getInterval();
}
