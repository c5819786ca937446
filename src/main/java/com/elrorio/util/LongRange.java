/*
 * Serializable range of longs whose state lives in one Bounds object, built from lower and upper
 * by both constructors. takeLower and takeUpper are synchronized, so two threads cannot interleave
 * their reads and updates. Equality, hashing and text all delegate to Bounds.
 */
package com.elrorio.util;

import java.io.Serializable;

public class LongRange implements Serializable {
	private Bounds bounds;
	
	public LongRange(long lower, long upper) {
		bounds = new Bounds(lower, upper, true);
	}
	
	/**
	 * Builds a new Bounds from the other range's limits rather than sharing its instance.
	 */
	public LongRange(LongRange range) {
		this(range.getLower(), range.getUpper());
	}

	public long getLower() {
		return bounds.getLower();
	}

	public long getUpper() {
		return bounds.getUpper();
	}
	
	public synchronized long takeLower() {
		long lower = bounds.getValue();
		bounds.increment();
		return lower;
	}

	public synchronized long takeUpper() {
		long upper = bounds.getUpper();
		bounds.decrement();
		return upper;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		LongRange that = (LongRange) o;

		return bounds.equals(that.bounds);
	}

	@Override
	public int hashCode() {
		return bounds.hashCode();
	}

	@Override
	public String toString() {
		return bounds.toString();
	}
}
