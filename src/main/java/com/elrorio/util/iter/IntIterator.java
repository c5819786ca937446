package com.elrorio.util.iter;

import java.util.PrimitiveIterator;

/**
 * An iterator over {@code int} values.
 */
public interface IntIterator extends PrimitiveIterator.OfInt {
}
