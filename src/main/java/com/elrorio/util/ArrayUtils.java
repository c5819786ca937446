/*
 * Static helpers for arrays, mostly byte arrays: copying ranges, slicing, joining, searching for a
 * byte or a byte pattern, splitting on a delimiter, and printing arrays as bracketed text. The
 * search overloads fill in missing bounds with the whole array and pass them down to one full
 * form. matchesAt is the single check behind startsWith, endsWith and matchesEndingAt. Methods
 * that build an array return a new one, except copyRange, copyFrom and copyAll, which write into
 * the array the caller passes in. The text methods share three strings that decode sets up once,
 * when the class loads.
 */
package com.elrorio.util;

import java.util.LinkedList;
import java.util.List;

public class ArrayUtils {

    /**
     * Placed between elements by every toString and toHexString method.
     */
    private static final String ELEMENT_SEPARATOR = decode("");
    /**
     * Returned for a null array instead of throwing.
     */
    private static final String NULL_ARRAY_TEXT = decode("");
    /**
     * Returned when there is nothing to print; toHexString(byte[], int) also returns it when
     * length is zero, even for a non-empty array.
     */
    private static final String EMPTY_ARRAY_TEXT = decode("");

    // Strings are kept XOR-masked and unmasked when the class is loaded.
    private static String decode(String encoded) {
        // Each character is XORed with a key chosen by its position modulo 5, so the keys repeat
        // every five characters; XOR undoes itself, so the same routine both masks and unmasks.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * Null elements are skipped, so a null object is never found and the result is false for it;
     * elements are compared with their equals method, not by identity.
     */
    public static <T> boolean contains(T[] array, T object) {
        for (T element : array) {
            if (element != null && element.equals(object)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies length elements of original, starting at from, into newArray, starting at to,
     * and returns newArray.
     */
    public static <T, V> V[] copyRange(T[] original, int from, V[] newArray, int to, int length) {
        //noinspection SuspiciousSystemArraycopy
        System.arraycopy(original, from, newArray, to, length);
        return newArray;
    }

    /**
     * Fills the whole of newArray: newArray.length elements are copied from original starting at
     * from, so original must hold at least from + newArray.length elements or System.arraycopy
     * throws IndexOutOfBoundsException.
     */
    public static <T, V> V[] copyFrom(T[] original, int from, V[] newArray) {
        return copyRange(original, from, newArray, 0, newArray.length);
    }

    /**
     * The length of newArray, not of original, decides how many elements are copied.
     */
    public static <T, V> V[] copyAll(T[] original, V[] newArray) {
        return copyFrom(original, 0, newArray);
    }

    /**
     * Copies length bytes of original, starting at from, into newArray, starting at to,
     * and returns newArray.
     */
    public static byte[] copyRange(byte[] original, int from, byte[] newArray, int to, int length) {
        System.arraycopy(original, from, newArray, to, length);
        return newArray;
    }

    /**
     * Byte version of the generic copyFrom, with the same length rule.
     */
    public static byte[] copyFrom(byte[] original, int from, byte[] newArray) {
        return copyRange(original, from, newArray, 0, newArray.length);
    }

    public static byte[] copyAll(byte[] original, byte[] newArray) {
        return copyFrom(original, 0, newArray);
    }

    /**
     * Extracts a subarray of the input starting from the specified index and up to the specified exclusive index.
     *
     * @param input - the array to extract the subarray from.
     * @param from  - the index to start the subarray from (inclusive).
     * @param to    - the index to stop the subarray at (exclusive).
     * @return a new array containing the elements from the specified range.
     */
    public static byte[] slice(byte[] input, int from, int to) {
        // Example: slice({10,20,30,40}, 1, 3) allocates 2 bytes and returns {20,30}; a to smaller
        // than from gives a negative size and NegativeArraySizeException.
        return copyRange(input, from, new byte[to - from], 0, to - from);
    }

    public static byte[] concat(byte[] prefix, byte[] suffix) {
        // The prefix bytes go first and the suffix starts at offset prefix.length, so {1,2} and
        // {3} give {1,2,3}.
        byte[] result = new byte[prefix.length + suffix.length];
        System.arraycopy(prefix, 0, result, 0, prefix.length);
        System.arraycopy(suffix, 0, result, prefix.length, suffix.length);
        return result;
    }

    public static byte[] append(byte[] data, byte b) {
        // Each call copies the whole array, so building an array one byte at a time this way takes
        // quadratic time.
        byte[] result = new byte[data.length + 1];
        System.arraycopy(data, 0, result, 0, data.length);
        result[data.length] = b;
        return result;
    }

    public static boolean startsWith(byte[] data, byte[] match) {
        return matchesAt(data, match, 0);
    }

    public static boolean matchesAt(byte[] data, byte[] match, int from) {
        // Rejects any start from which the pattern would run past the end, so the loop below never
        // indexes out of range; with data of length 5 and a match of length 2, only from values 0
        // to 3 get past this check.
        if (from < 0 || from > data.length - match.length) {
            return false;
        }
        int index = from;
        for (int i = 0, length = match.length; i < length; i++) {
            if (data[index++] != match[i]) {
                return false;
            }
        }
        return true;
    }

    public static boolean matchesEndingAt(byte[] data, byte[] pattern, int upto) {
        // upto is the exclusive end of the match: a pattern of length 3 ending at 10 is checked at
        // positions 7 to 9.
        return matchesAt(data, pattern, upto - pattern.length);
    }

    public static boolean endsWith(byte[] data, byte[] match) {
        return matchesEndingAt(data, match, data.length);
    }

    public static int indexOf(byte[] data, byte match) {
        return indexOf(data, match, 0);
    }

    public static int indexOf(byte[] data, byte match, int from) {
        return indexOf(data, match, from, data.length);
    }

    /**
     * Scans from (inclusive) up to to (exclusive) and returns -1 if the byte is not there; the
     * bounds are not checked against the data length, so bounds outside the array throw.
     */
    public static int indexOf(byte[] data, byte match, int from, int to) {
        for (int i = from; i < to; i++) {
            if (match == data[i]) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOf(byte[] data, byte[] pattern) {
        return indexOf(data, pattern, 0);
    }

    public static int indexOf(byte[] data, byte[] pattern, int from) {
        return indexOf(data, pattern, from, data.length);
    }

    /**
     * Plain search: at each position whose byte equals pattern[0], walk forward while the bytes
     * agree and k stays below to, so a match must end at or before to. Example: in data
     * {1,2,1,2,3}, pattern {2,3} fails at i=1 after one byte because data[2] is 1, then matches
     * fully at i=3, and k - j returns 3.
     */
    public static int indexOf(byte[] data, byte[] pattern, int from, int to) {
        for (int i = from; i < to; i++) {
            if (data[i] == pattern[0]) {
                int j = 0;
                int k = i;
                while (j < pattern.length && k < to && data[k] == pattern[j]) {
                    k++;
                    j++;
                }
                if (j == pattern.length && k <= to) {
                    return k - j;
                }
            }
        }
        return -1;
    }

    public static int lastIndexOf(byte[] data, byte match) {
        return lastIndexOf(data, match, data.length - 1);
    }

    /**
     * Scans backwards from from (inclusive) down to 0; the one-argument form starts at the last
     * index, so an empty array gives -1 without being read.
     */
    public static int lastIndexOf(byte[] data, byte match, int from) {
        for (int i = from; i >= 0; i--) {
            if (match == data[i]) {
                return i;
            }
        }
        return -1;
    }

    public static byte[] tail(byte[] data, int from) {
        // from equal to data.length gives an empty array.
        return copyOfRange(data, from, data.length);
    }

    /**
     * Returns a new array holding the elements of original from start (inclusive)
     * to end (exclusive).
     */
    public static byte[] copyOfRange(byte[] original, int start, int end) {
        byte[] copy = new byte[end - start];
        System.arraycopy(original, start, copy, 0, copy.length);
        return copy;
    }

    /**
     * Splits the specified array into an array of arrays based on the specified delimiter.
     *
     * @param data      the array to split.
     * @param delimiter the array to use as the delimiter. This must not be empty or null.
     * @return the array of arrays
     */
    public static byte[][] split(byte[] data, byte[] delimiter) {
        List<byte[]> list = new LinkedList<>();
        for (int i = 0; i < data.length; ) {
            int next = ArrayUtils.indexOf(data, delimiter, i);
            if (next == -1) {
                if (i < data.length) {
                    list.add(tail(data, i));
                }
                break;
            }
            list.add(copyOfRange(data, i, next));
            // Skips past the delimiter, so the next search starts just after it.
            i = next + delimiter.length;
        }
        return list.toArray(new byte[list.size()][]);
    }

    public static String toString(Object[] values) {
        if (values == null)
            return NULL_ARRAY_TEXT;
        if (values.length == 0)
            return EMPTY_ARRAY_TEXT;
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (int i = 0; i < values.length; ++i) {
            if (i > 0) {
                sb.append(ELEMENT_SEPARATOR);
            }
            // String.valueOf prints null elements as null instead of throwing.
            sb.append(String.valueOf(values[i]));
        }
        sb.append(']');
        return sb.toString();
    }

    public static String toHexString(byte[] values, int length) {
        if (values == null)
            return NULL_ARRAY_TEXT;
        if (length == 0)
            return EMPTY_ARRAY_TEXT;
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        // Only the first min(values.length, length) bytes are printed, so a length past the end is
        // cut down; a negative length prints just the brackets.
        for (int i = 0, min = Math.min(values.length, length); i < min; i++) {
            if (i > 0) {
                sb.append(ELEMENT_SEPARATOR);
            }
            // Masking with 0xFF gives the unsigned value, and values below 0x10 get a leading
            // zero, so -1 prints as ff and 10 as 0a.
            int value = values[i] & 0xFF;
            if (value < 0x10) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(value));
        }
        sb.append(']');
        return sb.toString();
    }

    public static String toHexString(byte[] values) {
        //noinspection ConstantConditions
        return toHexString(values, values == null ? 0 : values.length);
    }

    public static String toHexString(long[] values) {
        if (values == null) return NULL_ARRAY_TEXT;
        if (values.length == 0) return EMPTY_ARRAY_TEXT;
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (int i = 0; i < values.length; ++i) {
            if (i > 0) {
                sb.append(ELEMENT_SEPARATOR);
            }
            // Values below 0x10 get a leading zero so that single digits print as two; larger
            // values are printed at their natural width.
            if (values[i] < 0x10) {
                sb.append('0');
            }
            sb.append(Long.toHexString(values[i]));
        }
        sb.append(']');
        return sb.toString();
    }
    /**
     * Same layout as the long overload, using Integer.toHexString.
     */
    public static String toHexString(int[] values) {
        if (values == null) return NULL_ARRAY_TEXT;
        if (values.length == 0) return EMPTY_ARRAY_TEXT;
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (int i = 0; i < values.length; ++i) {
            if (i > 0) {
                sb.append(ELEMENT_SEPARATOR);
            }
            if (values[i] < 0x10) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(values[i]));
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * Private constructor: the class holds only static methods.
     */
    private ArrayUtils() {
    }
}
