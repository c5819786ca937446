/*
 * Derives a per-connection rate from a shared Bandwidth and turns it into an interval equal to one
 * million divided by that rate. setConnections recomputes the rate first and then the interval,
 * which depends on it, and logs both at FINE level. The round trip is stored separately by
 * setRoundTrip and is only reported, never used in the calculation.
 */
package com.elrorio.inet.transfer;

import com.elrorio.util.Bandwidth;
import com.elrorio.util.Duration;
import com.elrorio.util.Preconditions;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RateTracker implements PingTimer {

    private final Bandwidth source;
    private final long period;
    private final Logger logger;
    private int connections;
    private double rate;
    /**
     * Volatile, so other threads see the latest round trip and interval without locking;
     * connections and rate have no such guarantee.
     */
    private volatile long roundTrip;
    private volatile long interval;

    public RateTracker(Bandwidth source, Duration duration) {
        Preconditions.checkNotNull(source);
        this.source = source;
        this.period = duration.toMicros();
        this.logger = Logger.getLogger(strings[1]);
    }

    public void setConnections(int connections) {
        this.connections = connections;
        computeRate();
        computeInterval();
    }

    public long getPeriod() {
        return period;
    }

    public void setRoundTrip(long roundTrip) {
        this.roundTrip = roundTrip;
    }

    public long getInterval() {
        return interval;
    }

    public long getRoundTrip() {
        return roundTrip;
    }

    @Override
    public String toString() {
        return (new StringBuilder(100)).append(strings[5])
                .append(source).append(strings[4])
                .append(period).append(strings[6])
                .append(connections).append(strings[2])
                .append(roundTrip).append(strings[3])
                .append(interval).append('}').toString();
    }

    /**
     * Divides the source value by eight times the connection count; e.g. 8,000,000 over 4
     * connections gives 250,000. With zero connections, the double division yields infinity or NaN
     * rather than an exception.
     */
    private void computeRate() {
        rate = source.value() / (connections * 8.0);
    }

    /**
     * Continuing the example, 1,000,000 / 250,000 rounds to 4. An infinite or NaN rate gives 0,
     * and a zero rate gives infinity, which Math.round clamps to Long.MAX_VALUE.
     */
    private void computeInterval() {
        interval = Math.round(1000000.0D / rate);
        logRate();
    }

    private void logRate() {
        // The loggable check skips String.format when FINE is disabled.
        if (Settings.debug || logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[0], rate, roundTrip, interval));
        }
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };
}
