package com.elrorio.inet.listing;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parser for the directory listing a server sends, one {@link DirectoryEntry}
 * per line.
 */
public interface ListingFormat {

    /**
     * Parses every line read from the reader.
     *
     * @param reader the listing
     * @return Enumeration of {@link DirectoryEntry} instances
     * @throws IOException if reading fails
     */
    Enumeration parseAll(BufferedReader reader) throws IOException;

    /**
     * Parses the date and time text of an entry.
     *
     * @param entry an entry this parser made
     * @return the Date of the entry
     * @throws ParseException if the text is no date
     */
    Date parseEntryDate(DirectoryEntry entry) throws ParseException;

    /**
     * Parses the date and time text of an entry in the given time zone and locale.
     *
     * @param entry    an entry this parser made
     * @param timeZone the time zone, the default one if null
     * @param locale   the locale of the text, Locale.US if null
     * @return the Date of the entry
     * @throws ParseException if the text is no date
     */
    Date parseEntryDateIn(DirectoryEntry entry, TimeZone timeZone, Locale locale) throws ParseException;

    /**
     * Parses a date string.
     *
     * @param date the text
     * @return the Date, or null where the parser gives up
     * @throws ParseException if the text is no date
     */
    Date parseDateString(String date) throws ParseException;
}
