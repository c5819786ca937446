package com.elrorio.inet.listing;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * {@link ListingFormat} implementation that turns each listing line into a
 * {@link DirectoryEntry} by way of a {@link FactFormatter}.
 */
public final class FtpListingParser implements ListingFormat {

    private static final FactFormatter parser = new FactFormatter();
    private static final String readOnlySuffix = "";
    private static final String writeOnlySuffix = "";
    private static final String readWriteSuffix = "";
    private static final String noAccessSuffix = "";
    private static final String timeFormat = "";
    private static final String dateFormat = "";
    private static final String parseFormat = "";
    private static final String linkMarker = "";

    /**
     * Parses a single line of directory information.
     *
     * @param line String containing directory information for a single file.
     * @return DirectoryEntry instance
     */
    public DirectoryEntry parseLine(String line) {
        line = line.trim();

        ListingRecord entry = parser.parse(line);

        DirectoryEntry fileEntry = new DirectoryEntry(entry.getName(), line, this);
        if (entry.getSize() != null) {
            fileEntry.setSize(entry.getSize().toString());
        }
        if (entry.getType() != null) {
            if (entry.getType().getDescription().indexOf(linkMarker) != -1) {
                fileEntry.setLink(true);
            }
        }
        if (entry.getPermissions() != null) {
            fileEntry.setPermissions(buildPermissions(entry));
        }

        Date modTime = entry.getModified();
        if (modTime == null) {
            return fileEntry;
        }

        fileEntry.setTime(new SimpleDateFormat(timeFormat).format(modTime));
        fileEntry.setDate(new SimpleDateFormat(dateFormat).format(modTime));
        return fileEntry;

    }

    /**
     * Parses every line read from the reader.
     *
     * @param in BufferedReader containing the incoming data
     * @return Enumeration of {@link DirectoryEntry} instances
     * @throws IOException if reading from the reader fails
     */
    public Enumeration parseAll(BufferedReader in)
        throws IOException {
        Vector entries = new Vector();
        String line;
        while (( null != (line = in.readLine()) )) {
            entries.add(parseLine(line));
        }
        return entries.elements();
    }

    /**
     * Builds a permissions string made of a type character followed by a
     * suffix chosen from the record's read and write permissions.
     *
     * @param record ListingRecord instance
     * @return String listing file permissions
     */
    private String buildPermissions(ListingRecord record) {
        PermissionSet permSet = record.getPermissions();
        StringBuffer buffer = new StringBuffer();
        boolean isDir = isDirectoryType(record);
        boolean canRead;
        boolean canWrite;
        if (isDir) {
            buffer.append('d');

            canRead = (permSet.isExecute()) && permSet.isList();
            canWrite = permSet.isExecute() && permSet.isMkdir() &&
                permSet.isCreate() && permSet.isPassword() && permSet.isDelete();
        } else {
            buffer.append('c');
            canRead = permSet.isRead();
            canWrite =
                permSet.isWrite() && permSet.isAppend() && permSet.isDelete() && permSet.isForce();
        }

        if (canRead && canWrite) {
            buffer.append(readWriteSuffix);
            return buffer.toString();
        }
        if (canRead) {
            buffer.append(readOnlySuffix);
            return buffer.toString();
        }
        if (canWrite) {
            buffer.append(writeOnlySuffix);
        } else {
            buffer.append(noAccessSuffix);
        }
        return buffer.toString();
    }

    private boolean isDirectoryType(ListingRecord record) {
        EntryType type = record.getType();
        if (EntryType.DIRECTORY == type ||
            EntryType.LINK == type ||
            EntryType.SPECIAL == type) {
            return true;
        }
        return false;
    }

    /**
     * Given a date string, parse into a Date object.
     *
     * @param text String containing a date
     * @return Date, null if the text could not be parsed
     */
    public Date parseDateString(String text) {
        try {
            return new SimpleDateFormat(parseFormat).parse(text);
        } catch (ParseException pe) {
            return null;
        }
    }

    /**
     * Given a DirectoryEntry instance, parse the date information
     * found in the date and time elements.
     *
     * @param entry DirectoryEntry instance
     * @return Date, null if the time could not be parsed
     */
    public Date parseEntryDate(DirectoryEntry entry)
        throws ParseException {
        try {
            return
                new SimpleDateFormat(parseFormat).parse(entry.getDate() + " " +
                    entry.getTime());
        } catch (ParseException pe) {
            return null;
        }
    }

    /**
     * As {@link #parseEntryDate(DirectoryEntry)}: the fact dates carry no time
     * zone or locale of their own.
     */
    public Date parseEntryDateIn(DirectoryEntry entry, TimeZone timeZone, Locale locale)
        throws ParseException {
        return parseEntryDate(entry);
    }

}
