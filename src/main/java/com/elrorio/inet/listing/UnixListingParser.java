package com.elrorio.inet.listing;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class UnixListingParser implements ListingFormat {

    private final static String[] patterns = {
            decryptString("".toCharArray()),
            decryptString("".toCharArray()),
            decryptString("".toCharArray()),
            decryptString("".toCharArray())
    };

    /**
     * Splits one line of a unix ls listing into its tokens and fills a new entry with them.
     * The remaining tokens after the eighth one are joined with single spaces to form the filename.
     *
     * @param line a <tt>String</tt> that represents a line from a unix ls listing.
     * @return a <tt>DirectoryEntry</tt> object, or null if the line has fewer than eight tokens.
     */
    private DirectoryEntry parseLine(String line) {
        StringTokenizer tokenizer = new StringTokenizer(line);
        // lines with fewer than eight tokens are skipped
        if (tokenizer.countTokens() < 8)
            return null;

        DirectoryEntry entry = new DirectoryEntry("", line, this);
        entry.setPermissions(tokenizer.nextToken());
        tokenizer.nextToken();
        entry.setOwner(tokenizer.nextToken());
        entry.setGroup(tokenizer.nextToken());
        entry.setSize(tokenizer.nextToken()); // field 4
        entry.setDate(tokenizer.nextToken() + " " + tokenizer.nextToken()); // field 5 and 6

        String nextToken = tokenizer.nextToken();
        if (nextToken.indexOf("") != -1) {
            entry.setTime(nextToken);
        } else {
            entry.setTime(patterns[2]);
        }
        StringBuffer filename = new StringBuffer();
        while (tokenizer.hasMoreTokens()) {
            filename.append(tokenizer.nextToken());
            if (tokenizer.hasMoreTokens()) {
                filename.append(" ");
            }
        }
        entry.setFilename(filename.toString());
        return entry;
    }

    public Enumeration parseAll(BufferedReader reader) throws IOException {
        Vector entries = new Vector();
        String line = "";
        while ((line = reader.readLine()) != null) {
            DirectoryEntry entry = parseLine(line);
            if (entry != null) // lines that cannot be parsed yield null
            {
                entries.add(entry);
            }
        }

        return entries.elements();
    }

    /**
     * Parses the date portion of a date from a Unix directory listing using the supplied
     * <tt>TimeZone</tt> and <tt>Locale</tt>.  If the first pattern fails, a second pattern is
     * tried with the same <tt>TimeZone</tt> and <tt>Locale</tt>.
     *
     * @param entry    the <tt>DirectoryEntry</tt> object containing the date to parse.
     * @param timeZone the <tt>TimeZone</tt> used in date parsing.  The default is used if null
     *                 is given.
     * @param locale   the <tt>Locale</tt> which is the format of the input date to parse. Locale.US
     *                 is used if null is given
     * @return the <tt>Date</tt> representation of the date parsed from the ls listing.
     * @throws ParseException if the date string cannot be parsed.
     */
    public Date parseEntryDateIn(DirectoryEntry entry, TimeZone timeZone, Locale locale) throws ParseException {
        Date date = null;
        SimpleDateFormat formatter = null;
        try {
            if (locale != null) {
                formatter = new SimpleDateFormat(patterns[1], locale);
            } else {
                formatter = new SimpleDateFormat(patterns[1], Locale.US);
            }

            if (timeZone != null) {
                formatter.setTimeZone(timeZone);
            }

            date = formatter.parse(entry.getDate() + " " + entry.getTime());

            // Date only, assume sysdate
            Calendar cal = new GregorianCalendar();
            int year = cal.get(Calendar.YEAR);
            cal.setTime(date);
            cal.set(Calendar.YEAR, year);
            date = cal.getTime();
        } catch (ParseException e) {
            //try the other format, in the same locale and time zone, if a parse error was encountered with the first format
            if (locale != null) {
                formatter.applyPattern(patterns[0]);
                date = formatter.parse(entry.getDate() + " " + entry.getTime());
                return date;
            } else {
                formatter.applyPattern(patterns[0]);
            }
            date = formatter.parse(entry.getDate() + " " + entry.getTime());
        }
        return date;
    }

    /**
     * Parses the date portion of a date from a Unix directory listing with the default
     * time zone and Locale.US.
     *
     * @param entry the <tt>DirectoryEntry</tt> object containing the entry to parse.
     * @return the <tt>Date</tt> representation of the date parsed.
     * @throws ParseException if the date string cannot be parsed.
     */
    public Date parseEntryDate(DirectoryEntry entry) throws ParseException {
        return parseEntryDateIn(entry, null, null);
    }

    /**
     * Parses a date string with Locale.US and places it in the current year.
     *
     * @param date a <tt>String</tt> containing a date to be parsed.
     * @return a <tt>Date</tt>.  If the date string could not be parsed into a Date object
     *         then null is returned.
     */
    public Date parseDateString(String date) throws ParseException {

        Date result = null;
        try {
            SimpleDateFormat formatter =
                    new SimpleDateFormat(patterns[3], Locale.US);
            result = formatter.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(result);
            cal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
            result = cal.getTime();
        }
        catch (ParseException ex) {
            // unparsable dates yield null
        }
        return result;
    }

    // Decodes the obfuscated string constants.
    private static String decryptString(char[] raw)
    {   int n;
        int len = raw.length;
        for (int i = 0; (n = i) < len; i++)
        {
            n = raw[i];
            n ^= (i % 5 == 0) ? 79 : (i % 5 == 1) ? 93 : (i % 5 == 2) ? 114 : (i % 5 == 3) ? 119 : 44;
            raw[i] = (char)n;
        }
        return (new String(raw)).intern();
    }
}
