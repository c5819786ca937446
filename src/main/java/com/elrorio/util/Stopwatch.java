package com.elrorio.util;

/**
 * Measures the wall clock time passed since it was created.
 */
public class Stopwatch {

    private final long start;

    /**
     * Creates a stopwatch that starts now.
     */
    public Stopwatch() {
        // Follows the system clock, so changing that clock shifts the result. The result can even
        // be negative.
        this.start = System.currentTimeMillis();
    }

    /**
     * @return the time passed since this stopwatch was created, in <code>ms</code>.
     */
    public long elapsed() {
        return System.currentTimeMillis() - start;
    }
}
