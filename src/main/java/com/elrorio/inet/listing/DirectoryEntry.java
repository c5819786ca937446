package com.elrorio.inet.listing;

import java.text.ParseException;
import java.util.Date;

/**
 * One entry of a server's directory listing, as a {@link ListingFormat}
 * parsed it from a raw listing line.
 */
public class DirectoryEntry {

    private String filename;
    private String rawLine;
    private ListingFormat parser;
    private String permissions;
    private String owner;
    private String group;
    private String size;
    private String date;
    private String time;
    private boolean directory;
    private boolean link;
    private String linkTarget;
    private Date modified;

    /**
     * Entry whose fields the parser fills in through the setters.
     *
     * @param filename the file name
     * @param rawLine  the listing line
     * @param parser   the parser that reads the date of this entry
     */
    public DirectoryEntry(String filename, String rawLine, ListingFormat parser) {
        // With a null parser, getModified returns null, because no setter stores a date.
        this.filename = filename;
        this.rawLine = rawLine;
        this.parser = parser;
    }

    /**
     * Entry with every field known.
     *
     * @param flags      not used
     * @param useSysDate not used
     */
    public DirectoryEntry(String filename, long size, String owner, String group,
                      String permissions, Date modified, String date,
                      boolean directory, boolean link, String linkTarget,
                      int flags, String rawLine, boolean useSysDate) {
        // With no parser, getModified returns the given date, even when it is null, and never
        // parses.
        this(filename, rawLine, null);
        // The size is kept as text, e.g. 1024 becomes "1024".
        this.size = String.valueOf(size);
        this.owner = owner;
        this.group = group;
        this.permissions = permissions;
        this.modified = modified;
        this.date = date;
        // The time is set to empty rather than left null.
        this.time = "";
        this.directory = directory;
        this.link = link;
        this.linkTarget = linkTarget;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getRawLine() {
        return rawLine;
    }

    public String getPermissions() {
        return permissions;
    }

    /**
     * Permissions starting with 'd' or 'l' also change the results of isDirectory and isLink.
     */
    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * The date text of the listing line.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The time (or year) text of the listing line.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * True for a directory, also when the permissions start with 'd'.
     */
    public boolean isDirectory() {
        // True when the flag is set or the permissions start with 'd', as in "drwxr-xr-x".
        return directory || (permissions != null && permissions.startsWith("d"));
    }

    /**
     * True for a symbolic link, also when the permissions start with 'l'.
     */
    public boolean isLink() {
        // True when the flag is set or the permissions start with 'l', as in "lrwxrwxrwx".
        return link || (permissions != null && permissions.startsWith("l"));
    }

    /**
     * After setLink(false), isLink still returns true if the permissions start with 'l'.
     */
    public void setLink(boolean link) {
        this.link = link;
    }

    public String getLinkTarget() {
        return linkTarget;
    }

    /**
     * The modification date: the one given, else the date and time text
     * parsed by the entry's parser.
     *
     * @throws ParseException if the parser cannot read the text
     */
    public Date getModified() throws ParseException {
        // A given date wins; otherwise each call parses the text again, and nothing is cached.
        return modified != null || parser == null ? modified : parser.parseEntryDate(this);
    }
}
