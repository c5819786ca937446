package com.elrorio.util;

import java.util.concurrent.TimeUnit;

/**
 * A {@link Duration} waited at most for an operation.
 */
public class Timeout extends Duration {

    public static Timeout ofMillis(long millis) {
        return new Timeout(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Same as ofMillis: the amount is in milliseconds.
     */
    public static Timeout of(long millis) {
        return ofMillis(millis);
    }

    /**
     * Private, so instances come only from the factories.
     */
    private Timeout(long amount, TimeUnit unit) {
        super(amount, unit);
    }
}
