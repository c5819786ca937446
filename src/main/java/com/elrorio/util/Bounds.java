package com.elrorio.util;

import java.io.Serializable;

/**
 * The two ends of a range of long values. Values are taken off the lower end
 * by {@link #increment()} and off the upper end by {@link #decrement()}.
 */
class Bounds implements Serializable {
	private long lower;
	private long upper;

	/**
	 * @param lower     the lowest value of the range
	 * @param upper     the upper end of the range
	 * @param inclusive whether <code>upper</code> itself belongs to the range
	 */
	Bounds(long lower, long upper, boolean inclusive) {
		this.lower = lower;
		// Stores the inclusive upper end. Example: (0, 10, false) keeps 9, so the range is [0, 9].
		this.upper = inclusive ? upper : upper - 1;
	}

	long getLower() {
		return lower;
	}

	long getUpper() {
		return upper;
	}

	/**
	 * @return the next value at the lower end
	 */
	long getValue() {
		return lower;
	}

	/**
	 * Neither end is checked, so the range can become empty, with lower above upper.
	 */
	void increment() {
		lower++;
	}

	void decrement() {
		upper--;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Bounds that = (Bounds) o;

		return lower == that.lower && upper == that.upper;
	}

	@Override
	public int hashCode() {
		return 31 * (int) (lower ^ (lower >>> 32)) + (int) (upper ^ (upper >>> 32));
	}

	@Override
	public String toString() {
		return "[" + lower + ", " + upper + "]";
	}
}
