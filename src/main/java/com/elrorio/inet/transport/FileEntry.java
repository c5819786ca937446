/*
 * Immutable record of one directory-listing entry: its name, kind, read and write flags, size and
 * modification time, with name and type checked for null when it is built. isDirectory is what
 * FileEntryComparator uses to order entries. toString places the label strings, which are built
 * once during static initialisation, between the field values.
 */
package com.elrorio.inet.transport;

import com.elrorio.util.Preconditions;

public class FileEntry {

    /**
     * Declared before labels so that it is already assigned when the labels initialiser calls
     * decode.
     */
    private static final int[] KEY = {7, 44, 122, 74, 44};
    private static final String[] labels = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    public final String name;
    public final EntryType type;
    public final boolean readable;
    public final boolean writable;
    public final long size;
    public final long lastModified;

    public FileEntry(String name, EntryType type, boolean readable, boolean writable, long size, long lastModified) {
        // Only name and type are rejected when null; size and lastModified are stored without any
        // range check.
        Preconditions.checkNotNull(name);
        this.name = name;
        Preconditions.checkNotNull(type);
        this.type = type;
        this.readable = readable;
        this.writable = writable;
        this.size = size;
        this.lastModified = lastModified;
    }

    public boolean isDirectory() {
        return type == EntryType.DIRECTORY;
    }

    @Override
    public String toString() {
        return labels[3] +
               name + '\'' + labels[5] + type + labels[2] +
               readable + labels[0] + writable + labels[4] + size +
               labels[1] + lastModified + '}';
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The key index wraps at the key length, so with this five-entry key the sixth char (i
            // = 5) is XORed with KEY[0] again.
            chars[i] = (char) (chars[i] ^ KEY[i % KEY.length]);
        }
        return new String(chars).intern();
    }
}
