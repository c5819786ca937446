/*
 * Adapts an Enumeration to Iterable so it can be used in a for-each loop. Each iterator() call
 * wraps the one stored source object in a new EnumerationIterator; the source itself is never
 * recreated.
 */
package com.elrorio.util;

import static com.elrorio.util.Checks.checkNotNull;

import com.elrorio.util.iter.EnumerationIterator;
import java.util.Enumeration;
import java.util.Iterator;

public class EnumerationIterable<T> implements Iterable<T> {

    /**
     * Prefix for toString, which adds the source and a closing brace after it.
     */
    private static final String TO_STRING_PREFIX = decode("");

    // Strings are kept XOR-masked and unmasked when the class is loaded.
    private static String decode(String encoded) {
        // Same position-keyed XOR scheme as ArrayUtils, with a different set of keys.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Takes a raw Enumeration, so its element type is not checked at compile time.
     */
    public static <T> Iterable<T> wrap(Enumeration enumeration) {
        return new EnumerationIterable<>(enumeration);
    }

    private final Enumeration<T> source;

    public EnumerationIterable(Enumeration<T> source) {
        checkNotNull(source);
        this.source = source;
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX + source + '}';
    }

    @Override
    public Iterator<T> iterator() {
        return new EnumerationIterator<T>(source);
    }

    /**
     * Static accessor that lets classes in this package reach the wrapped source.
     */
    static Enumeration getSource(EnumerationIterable iterable) {
        return iterable.source;
    }

}
