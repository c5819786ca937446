package com.elrorio.util;

import java.util.concurrent.TimeUnit;

/**
 * A {@link Duration} given in milliseconds.
 */
public class TimeSpan extends Duration {

    /**
     * Each call creates a new instance.
     */
    public static TimeSpan of(long millis) {
        return new TimeSpan(millis);
    }

    private TimeSpan(long millis) {
        super(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * @return this span in <code>ms</code>.
     */
    public long getValue() {
        // Gives the same value as toMillis.
        return toMillis();
    }
}
