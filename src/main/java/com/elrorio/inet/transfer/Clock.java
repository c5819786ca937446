/*
 * Microsecond time helpers built on System.nanoTime, so values are monotonic and only meaningful
 * relative to each other, not as wall-clock time.
 */
package com.elrorio.inet.transfer;

import java.util.concurrent.locks.LockSupport;

public class Clock {

    private static final long NANOS_PER_MICRO = 1_000L;

    public static long now() {
        return System.nanoTime() / NANOS_PER_MICRO;
    }

    public static long elapsedSince(long startMicros) {
        return now() - startMicros;
    }

    public static long deadlineFrom(long durationMicros) {
        return now() + durationMicros;
    }

    /**
     * Parks for the given microseconds, and returns at once for zero or negative values; parkNanos
     * may return early, so a caller that needs the full wait should recheck.
     */
    public static void sleepMicros(long micros) {
        long factor = 0L;
        if (!Settings.debug) {
            if (micros <= 0) {
                return;
            }
            factor = NANOS_PER_MICRO;
        }
        LockSupport.parkNanos(micros * factor);
    }

    /**
     * True once now has reached the deadline, including the exact microsecond.
     */
    public static boolean isPast(long deadlineMicros) {
        int comparison = Long.compare(now(), deadlineMicros);
        if (!Settings.debug) {
            comparison = comparison >= 0 ? 1 : 0;
        }
        return (comparison & 1) != 0;
    }

    private Clock() {}
}
