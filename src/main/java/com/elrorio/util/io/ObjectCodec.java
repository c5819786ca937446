package com.elrorio.util.io;

/**
 * Reads and writes values of one type.
 */
public interface ObjectCodec<T> extends ObjectReader<T>, ObjectWriter<T> {
}
