/*
 * Immutable, non-negative time span stored as an amount plus a TimeUnit. The minute, hour and day
 * factories convert to seconds, so ofMinutes(2) stores 120 SECONDS. Ordering, equality and hashing
 * all go through toNanos, so spans in different units compare as equal when their lengths match: 1
 * SECONDS equals 1000 MILLISECONDS.
 */
package com.elrorio.util;

import java.util.concurrent.TimeUnit;

public class Duration implements Comparable<Duration> {

	public final long amount;
	public final TimeUnit unit;
	/**
	 * Built once at class load through decode: index 0 is the constructor's message, and 1 and 2
	 * frame the output of toString.
	 */
	private static final String[] STRINGS = {decode(""), decode(""), decode("")};

	public static Duration ofNanos(long amount) {
		return new Duration(amount, TimeUnit.NANOSECONDS);
	}

	public static Duration ofMicros(long amount) {
		return new Duration(amount, TimeUnit.MICROSECONDS);
	}

	public static Duration ofMillis(long amount) {
		return new Duration(amount, TimeUnit.MILLISECONDS);
	}

	public static Duration ofSeconds(long amount) {
		return new Duration(amount, TimeUnit.SECONDS);
	}

	/**
	 * The multiplication is not overflow-checked, so a product beyond Long.MAX_VALUE wraps around
	 * before it reaches the constructor.
	 */
	public static Duration ofMinutes(long amount) {
		return new Duration(amount*60, TimeUnit.SECONDS);
	}

	public static Duration ofHours(long amount) {
		return new Duration(amount*60*60, TimeUnit.SECONDS);
	}

	public static Duration ofDays(long amount) {
		return new Duration(amount*60*60*24, TimeUnit.SECONDS);
	}

	/**
	 * Rejects a negative amount and a null unit, so every instance holds amount >= 0.
	 */
	public Duration(long amount, TimeUnit unit) {
		Preconditions.checkNotLess(amount, 0L, STRINGS[0]);
		this.amount = amount;
		Preconditions.checkNotNull(unit);
		this.unit = unit;
	}

	/**
	 * TimeUnit conversions saturate at Long.MAX_VALUE instead of overflowing. For example,
	 * Long.MAX_VALUE days and Long.MAX_VALUE seconds both give Long.MAX_VALUE nanoseconds, so
	 * compareTo and equals treat them as the same.
	 */
	public long toNanos() {
		return unit.toNanos(amount);
	}

	public long toMicros() {
		return unit.toMicros(amount);
	}

	public long toMillis() {
		return unit.toMillis(amount);
	}

	public long toSeconds() {
		return unit.toSeconds(amount);
	}

	public void sleep() throws InterruptedException {
		unit.sleep(amount);
	}

	public int compareTo(Duration other) {
		final long thisTotal = this.toNanos();
		final long thatTotal = other.toNanos();
		return (thisTotal < thatTotal ? -1 : (thisTotal == thatTotal ? 0 : 1));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		Duration duration = (Duration) obj;

		long thisTotal = this.toNanos();
		long thatTotal = duration.toNanos();
		return (thisTotal < thatTotal ? -1 : (thisTotal == thatTotal ? 0 : 1)) == 0;
	}

	@Override
	public int hashCode() {
		long total = toNanos();
		// Folds the high and low 32 bits of the nanosecond total, which keeps the hash consistent
		// with equals.
		return (int) (total ^ (total >>> 32));
	}

	@Override
	public String toString() {
		return STRINGS[2] + amount + STRINGS[1] + unit + '}';
	}

	/**
	 * XORs each char with one of five keys chosen by position modulo 5. Running it twice restores
	 * the input, and the result is interned.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 62;
					break;
				case 1:
					key = 69;
					break;
				case 2:
					key = 72;
					break;
				case 3:
					key = 86;
					break;
				default:
					key = 97;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
