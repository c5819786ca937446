/*
 * Checks that a retry wrapper calls a task until it succeeds or runs out of attempts, then
 * rethrows the last failure unchanged.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class RetryCallableTest {

    @Test
    void retriesUntilSuccessOrLastAttempt() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        IOException failure = new IOException();
        assertEquals("ok", RetryCallable.callWithRetry(() -> {
            // Calls 1 and 2 fail and call 3 succeeds. The count of three shows the last argument
            // is the number of attempts.
            if (calls.incrementAndGet() < 3) throw failure;
            return "ok";
        }, 1, 3));
        assertEquals(3, calls.get());

        calls.set(0);
        // assertSame demands the very exception object the task threw, not a wrapper around it.
        assertSame(failure, assertThrows(IOException.class, () -> RetryCallable.callWithRetry(() -> {
            calls.incrementAndGet();
            throw failure;
        }, 0, 2)));
        // With two attempts allowed and every call failing, the task runs exactly twice.
        assertEquals(2, calls.get());
        // Zero attempts is rejected when the wrapper is constructed.
        assertThrows(IllegalArgumentException.class, () -> new RetryCallable<>(() -> "", 0, 0));
    }
}
