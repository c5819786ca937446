/*
 * Holds the metadata of one listed item: name, path, directory and link flags, size, last-modified
 * date, read and write permissions, and a selection flag. It also supplies two shared filters over
 * such items. The comparators in this package sort entries by reading name, size and date through
 * the getters. The static initializer builds the toString labels before it creates the filters.
 */
package com.elrorio.filetransfer;

import java.util.Date;

public class FileTransferEntry {

    /**
     * Shared filter instances created once in the static initializer; DIRECTORIES accepts only
     * entries whose directory flag is set.
     */
    public static final EntryFilter DIRECTORIES;
    public static final EntryFilter ALL;
    private String name;
    private String path;
    private boolean directory;
    private boolean link;
    private long size;
    private Date lastModified;
    private boolean readable;
    private boolean writable;
    private boolean selected;
    /**
     * Nine decoded fragments that toString places between the field values; the static initializer
     * fills them before any instance exists.
     */
    private static final String labels[];

    /**
     * Leaves selected at its default of false; the nine-argument form below is identical apart
     * from also setting selected.
     */
    public FileTransferEntry(String name, String path, boolean directory, boolean link, long size, Date lastModified,
                             boolean readable, boolean writable) {
        this.name = name;
        this.path = path;
        this.directory = directory;
        this.link = link;
        this.size = size;
        this.lastModified = lastModified;
        this.readable = readable;
        this.writable = writable;
    }

    public FileTransferEntry(String name, String path, boolean directory, boolean link, long size, Date lastModified,
                             boolean readable, boolean writable, boolean selected) {
        this.name = name;
        this.path = path;
        this.directory = directory;
        this.link = link;
        this.size = size;
        this.lastModified = lastModified;
        this.readable = readable;
        this.writable = writable;
        this.selected = selected;
    }

    /**
     * Every other field keeps its Java default: null name, path and date, zero size and false
     * flags, so getName returns null until setName runs.
     */
    public FileTransferEntry() {
        readable = true;
        writable = true;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDirectory() {
        return directory;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public boolean isLink() {
        return link;
    }

    public String getPath() {
        return path;
    }

    public boolean isHidden() {
        return name.startsWith("");
    }

    public boolean isReadable() {
        return readable;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    /**
     * These setters are protected, so only this package and subclasses can change the structural
     * fields, while the selection and permission setters are public.
     */
    protected void setDirectory(boolean directory) {
        this.directory = directory;
    }

    protected void setName(String name) {
        this.name = name;
    }

    protected void setSize(long size) {
        this.size = size;
    }

    protected void setLink(boolean link) {
        this.link = link;
    }

    protected void setPath(String path) {
        this.path = path;
    }

    protected void setLastModifiedDate(Date lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Returns the stored Date itself rather than a copy, and may return null; in ascending order
     * DateComparator places a null date before any non-null one.
     */
    public Date getLastModified() {
        return lastModified;
    }

    @Override
    public String toString() {
        // Fields appear in declaration order, but the labels are taken out of index order (5, 8,
        // 4, 7, 3, 2, 0, 6, 1); a null field prints as null through string concatenation.
        return labels[5] + name + '\'' + labels[8] + path + '\'' + labels[4] + directory + labels[7] + link
                + labels[3] + size + labels[2] + lastModified + labels[0] + readable
                + labels[6] + writable + labels[1] + selected + '}';
    }

    // Decodes an XOR-encoded label.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        // Uses the same five-position key cycle by i % 5 as FileTransfer.decodeReservedName, but
        // with its own five keys.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        String s[] = new String[9];
        s[0] = decode("");
        s[1] = decode("");
        s[2] = decode("");
        s[3] = decode("");
        s[4] = decode("");
        s[5] = decode("");
        s[6] = decode("");
        s[7] = decode("");
        s[8] = decode("");
        labels = s;
        DIRECTORIES = new FlagEntryFilter();
        ALL = new IdentityEntryFilter();
    }

}
