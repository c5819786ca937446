package com.elrorio.util;

/**
 * <p> This class provides a timer facility based on wall clock time, i.e.
 * if your computer goes into sleep mode before the timer expires and wakes
 * back up <b>after</b> the timer expires, the timer will <b>not</b> try
 * to "catch-up" by going off immediately as many times per minute as it would
 * have if it weren't for the sleep period. The timer will just expire the
 * next time it is checked for expiry.
 * </p>
 * <p> Usage is really simple &mdash; create one specifying the timeout duration,
 * and then repeatedly check if it is expired. </p>
 * <pre>
 *    Countdown timer = new Countdown(5000);
 *
 *    while (!foo() &amp;&amp; !timer.isExpired()) {
 *        try { Thread.sleep(5000); } catch (InterruptedException ie) {}
 *    }
 * </pre>
 */
public class Countdown {

    private static final String TXT;

    static {
        // decodes the message text used by the duration check
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int salt;
            switch (i % 5) {
                case 0:
                    salt = 14;
                    break;
                case 1:
                    salt = 34;
                    break;
                case 2:
                    salt = 19;
                    break;
                case 3:
                    salt = 40;
                    break;
                default:
                    salt = 89;
            }
            chars[i] = (char) (chars[i] ^ salt);
        }
        TXT = new String(chars).intern();
    }

    /**
     * This static convenience method provides a drop in replacement for <code>Thread.sleep()</code> for
     * cases where thread interruption is either not an issue or must be ignored.
     *
     * @param ms the number of <code>milliseconds</code> to wait.
     */
    public static void waitFor(long ms) {
        (new Countdown(ms)).await();
    }

    /**
     * the overall timeout duration (in ms).
     */
    private final long duration;

    /**
     * the "expiry date" of the timer in "milliseconds past the Epoch" (i.e. Unix timestamp ms)
     * so that expiry is easily determined by checking the current time.
     */
    private final long deadline;

    /**
     * flag for keeping track of whether this timer has been cancelled.
     */
    private volatile boolean cancelled;

    /**
     * the thread (if any) which is "await"ing.
     */
    private Thread waiter;

    /**
     * Creates a new <code>Countdown</code> instance with the given timeout duration (in ms).
     *
     * @param duration the total timeout duration for this Countdown instance in <code>ms</code>.
     */
    public Countdown(long duration) {
        Preconditions.requireAtLeast(duration, 0L, TXT);
        this.duration = duration;
        this.deadline = System.currentTimeMillis() + this.duration;
    }

    /**
     * Convenience method for retrieving the duration for which this timer was configured.
     *
     * @return the total timeout duration for this Countdown instance in <code>ms</code>.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * Convenience method for determining the amount of time left before this timer expires.
     *
     * @return the remaining duration for this timer in <code>ms</code>.
     */
    public long remainingMillis() {
        long nowMillis = System.currentTimeMillis();
        return (deadline - nowMillis);
    }

    /**
     * The main action for this class - used to determine whether the timeout period has elapsed.
     *
     * @return <code>true</code> if the timeout period has elapsed; <code>false</code>
     * otherwise. If it has been less than <code>duration</code> <code>ms</code>, that is, if the
     * timeout has not yet occurred, this method will return <code>false</code>.
     */
    public boolean isExpired() {
        long nowMillis = System.currentTimeMillis();
        return (0 < (nowMillis - deadline));
    }

    /**
     * provides the capability of "cancelling" the timer if it is currently executing a timeout
     * check (or is suspended) as a result of calling the <code>await()</code> method.
     */
    public void cancel() {
        cancelled = true;
        if (null != waiter) {
            waiter.interrupt();
        }
    }

    /**
     * Blocks until the timer expires or is cancelled, ignoring interrupts.
     */
    synchronized public void await() {

        waiter = Thread.currentThread();
        while (!isExpired()) {

            if (cancelled) {
                return;
            }
            long remaining = remainingMillis();
            try {
                Thread.sleep(0 < remaining ? remaining : 0L);
            } catch (InterruptedException e) {
            }
        }
    }
}
