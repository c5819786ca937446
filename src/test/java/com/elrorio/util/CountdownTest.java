/*
 * Checks that a countdown blocks its caller until it expires or another thread cancels it, and
 * that durations compare by total time regardless of unit.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CountdownTest {

    @Test
    void awaitsExpiryOrCancel() throws Exception {
        long start = System.currentTimeMillis();
        // waitFor blocks the caller, so at least 50 ms must have passed.
        Countdown.waitFor(50);
        assertTrue(System.currentTimeMillis() - start >= 50);

        // A 60-second countdown is cancelled by a second thread after 50 ms. await must then
        // return early, with the countdown not expired.
        Countdown countdown = new Countdown(60000);
        new Thread(() -> { Countdown.waitFor(50); countdown.cancel(); }).start();
        countdown.await();
        assertFalse(countdown.isExpired());
        assertThrows(IllegalArgumentException.class, () -> new Countdown(-1));
    }

    @Test
    void comparesDurationsAcrossUnits() {
        // Equality and hash code follow the total time, so 2 minutes equals 120000 ms.
        assertEquals(Duration.ofMinutes(2), Duration.ofMillis(120000));
        assertEquals(Duration.ofMinutes(2).hashCode(), Duration.ofMillis(120000).hashCode());
        // One second is 1000 ms, one less than 1001, so compareTo gives -1.
        assertEquals(-1, Duration.ofSeconds(1).compareTo(Duration.ofMillis(1001)));
        assertEquals(86400000L, Duration.ofDays(1).toMillis());
        assertThrows(IllegalArgumentException.class, () -> Duration.ofNanos(-1));
    }
}
