/*
 * Static guard methods that throw an unchecked exception when a check fails. NullPointerException
 * is for null, IllegalArgumentException for failed conditions and ranges, IllegalStateException
 * for state, and IndexOutOfBoundsException for byte slices. Most methods only forward to a few
 * core checks (checkNotNull, checkArgument, checkState and the byte-array checkRange), so changing
 * a core check changes every method that calls it.
 */
package com.elrorio.util;

/**
 * Argument and state checks. Each throws when its condition fails; the
 * String argument names the value in the exception's message.
 */
public class Preconditions {

    public static int counter;
    public static int state;
    public static int flag;
    public static int flowCounter;
    public static int mode;
    public static int controlFlag;

    /**
     * Protected so that Checks can extend the class; every method is static, so no instance is
     * needed.
     */
    protected Preconditions() {
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void notNull(Object value) {
        checkNotNull(value);
    }

    public static void requireNonNull(Object value) {
        checkNotNull(value);
    }

    /**
     * A null value fails with NullPointerException before its length is read; an empty one fails
     * with IllegalArgumentException.
     */
    public static void checkNotEmpty(String value) {
        checkNotNull(value);
        checkArgument(value.length() > 0, value);
    }

    public static void checkString(String value) {
        checkNotEmpty(value);
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkArguments(boolean condition, String message) {
        checkArgument(condition, message);
    }

    public static void checkState(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /** min &lt;= value &lt;= max */
    public static void checkRange(long value, long min, long max, String name) {
        // Both ends are inclusive: with min 1 and max 10, the values 1 and 10 pass and 11 throws.
        checkArgument(value >= min && value <= max, name);
    }

    public static void checkInRange(long value, long min, long max, String name) {
        checkRange(value, min, max, name);
    }

    /**
     * Accepts 0 through 65535; for port 70000 the IllegalArgumentException carries the message
     * "70000".
     */
    public static void checkPort(int port) {
        checkRange(port, 0L, 65535L, String.valueOf(port));
    }

    /** offset and length select a part of bytes */
    public static void checkRange(byte[] bytes, int offset, int length) {
        // For a 5-byte array, offset 2 with length 3 passes because 2 + 3 = 5, while length 4
        // throws.
        if (offset < 0 || length < 0 || offset + length > bytes.length) {
            throw new IndexOutOfBoundsException();
        }
    }

    public static void checkBounds(byte[] bytes, int offset, int length) {
        checkRange(bytes, offset, length);
    }

    /** value &gt;= min */
    public static void checkAtLeast(long value, long min, String name) {
        checkArgument(value >= min, name);
    }

    public static void requireAtLeast(long value, long min, String name) {
        checkAtLeast(value, min, name);
    }

    public static void checkNotLessThan(long value, long min, String name) {
        checkAtLeast(value, min, name);
    }

    public static void checkNotLess(long value, long min, String name) {
        checkAtLeast(value, min, name);
    }

    /** value &gt; bound */
    public static void checkGreaterThan(long value, long bound, String name) {
        // Strict, unlike checkAtLeast: a value equal to bound, such as 0 against 0, fails here but
        // passes there.
        checkArgument(value > bound, name);
    }

    public static void checkLowerBound(long value, long bound, String name) {
        checkGreaterThan(value, bound, name);
    }

    /**
     * Forwards to the strict check, so a value equal to bound fails.
     */
    public static void checkMinValue(long value, long bound, String name) {
        checkGreaterThan(value, bound, name);
    }

    public static void checkMinimum(long value, long bound, String name) {
        checkGreaterThan(value, bound, name);
    }
}
