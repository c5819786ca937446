/*
 * Runs a Callable again and again until it returns without throwing or the allowed number of
 * failed attempts is used up, waiting delayMillis through a Countdown after each failure. call
 * loops on shouldRetry and attempt. The outcome is kept in the succeeded, attempts, result and
 * failure fields, which reset clears at the start of every call, so one instance can be called
 * more than once; concurrent calls on one instance would share these fields.
 */
package com.elrorio.util;

import static com.elrorio.util.Checks.checkAtLeast;
import static com.elrorio.util.Checks.checkLowerBound;
import static com.elrorio.util.Checks.checkNotNull;

import java.util.concurrent.Callable;

public class RetryCallable<T> implements Callable<T> {

    /**
     * Messages for the argument checks and labels for toString, picked by index.
     */
    private static final String[] TEXT = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    // Strings are kept XOR-masked and unmasked when the class is loaded.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Shortcut that builds a one-off instance and calls it once.
     */
    public static <T> T callWithRetry(Callable<T> task, long delayMillis, int maxAttempts) throws Exception {
        return new RetryCallable<>(task, delayMillis, maxAttempts).call();
    }
    
    private final Callable<T> task;
    private final long delayMillis;
    private final int maxAttempts;

    /**
     * Per-call state, written by reset, attempt and recordFailure and read by shouldRetry and
     * rethrowFailure.
     */
    private boolean succeeded;
    private int attempts;
    private T result;
    private Exception failure;

    public RetryCallable(Callable<T> task, long delayMillis, int maxAttempts) {
        checkNotNull(task);
        this.task = task;
        checkAtLeast(delayMillis, 0L, TEXT[1]);
        this.delayMillis = delayMillis;
        checkLowerBound(maxAttempts, 0L, TEXT[0]);
        this.maxAttempts = maxAttempts;
    }

    @Override
    public T call() throws Exception {
        reset();
        while (true) {
            if (shouldRetry()) {
                attempt();
            } else {
                rethrowFailure();
                break;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return TEXT[4] + task +
                TEXT[2] + delayMillis +
                TEXT[5] + maxAttempts +
                TEXT[8] + succeeded +
                TEXT[3] + attempts +
                TEXT[7] + result +
                TEXT[6] + failure +
                '}';
    }

    private void reset() {
        succeeded = false;
        attempts = 0;
        result = null;
        failure = null;
    }

    private boolean shouldRetry() {
        // Only failures count toward maxAttempts; once a try succeeds, retrying stops whatever the
        // count.
        if (succeeded) {
            return false;
        }
        return attempts < maxAttempts;
    }

    private void attempt() throws Exception {
        try {
            result = task.call();
            succeeded = true;
        } catch (Exception e) {
            recordFailure(e);
        }
    }

    private void recordFailure(Exception e) throws Exception {
        // Only the latest exception is kept; earlier ones are overwritten.
        failure = e;
        attempts++;
        backoff();
    }

    private void backoff() {
        new Countdown(delayMillis).await();
    }

    private void rethrowFailure() throws Exception {
        // Throws the last recorded exception only when no attempt succeeded; if the task never
        // ran, failure is null, nothing is thrown and call returns null.
        if (!succeeded && failure != null) {
            throw failure;
        }
    }
}
