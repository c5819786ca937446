package com.elrorio.util.iter;

import java.util.PrimitiveIterator;

/**
 * An iterator over {@code long} values.
 */
public interface LongIterator extends PrimitiveIterator.OfLong {
}
