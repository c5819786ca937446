/*
 * Turns the lines of an ls-style directory listing into DirectoryEntry objects and parses listing
 * dates. parseAll feeds each line to parseLine, which checks the token count. It then reads the
 * fields in a fixed order from one StringReader: permissions, a skipped column, owner, group,
 * size, the date tokens, the name and an optional target. Dates that carry a time instead of a
 * year, and dates parsed by the public date methods, get the current year. clampYear moves them
 * back one year when that would put them in the future.
 */
package com.elrorio.inet.listing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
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

public class DateListingParser implements ListingFormat {

    private Locale locale = Locale.US;

    /**
     * monthIndex compares these entries with the upper-cased month token, so an entry's position
     * in the array is the Calendar.MONTH value that readDate sets.
     */
    private final static String[] months = {
            decryptString(toChars("")),
            decryptString(toChars("")),
            decryptString(toChars("")),
            decryptString(toChars("")),
            decryptString(toChars("")),
            decryptString(toChars("")),
            decryptString(toChars("")),
            decryptString(toChars("")),
            decryptString(toChars("")),
            decryptString(toChars("")),
            decryptString(toChars("")),
            decryptString(toChars("")),
    };

    /**
     * Loop bound in isMonthName, one pass per Calendar.MONTH value from 0 to 11.
     */
    private static final int monthCount = 12;
    private static final int daysInWeek = 7;

    /**
     * Format strings and messages chosen by position. 0 is the month format in isMonthName; 2 and
     * 3 are the entry date formats; 4 and 5 are the date-string formats, with 5 also the default
     * format in readDate; 1 and 6 are exception messages; 7 and 9 are output formats; 8 is the
     * name separator.
     */
    private final static String[] patterns = {
            decryptString(toChars("")),
            decryptString(toChars("")),
            decryptString(toChars("")),
            decryptString(toChars("")),
            decryptString(toChars("")),
            decryptString(toChars("")),
            decryptString(toChars("")),
            decryptString(toChars("")),
            decryptString(toChars("")),
            decryptString(toChars("")),
    };


    public Enumeration parseAll(BufferedReader reader) throws IOException {
        Vector entries = new Vector();
        String line = "";
        while ((line = reader.readLine()) != null) {
            DirectoryEntry entry = parseLine(line);
            // parseLine catches every failure, so a malformed line is skipped rather than ending
            // the whole read.
            if (entry != null) // lines that cannot be parsed yield null
            {
                entries.addElement(entry);
            }
        }

        return entries.elements();
    }


    public Date parseEntryDateIn(DirectoryEntry entry, TimeZone timezone, Locale loc) throws ParseException {
        Date date = null;
        SimpleDateFormat formatter = null;
        try {
            if (loc != null) {
                formatter = new SimpleDateFormat(patterns[3], loc);
            } else {
                formatter = new SimpleDateFormat(patterns[3], Locale.US);
            }

            if (timezone != null) {
                formatter.setTimeZone(timezone);
            }

            // The entry's date and time are joined with one space, so both patterns must expect
            // that layout.
            date = formatter.parse(entry.getDate() + " " + entry.getTime());

            // Date only, assume sysdate
            Calendar cal = new GregorianCalendar();
            int year = cal.get(Calendar.YEAR);

            cal.setTime(date);
            // Uses the current year in place of the parsed one, then clampYear moves a future
            // result back a year.
            cal.set(Calendar.YEAR, year);
            date = clampYear(cal.getTime(), cal, year);
        } catch (ParseException e) {
            // the other format keeps the first one's locale and time zone
            if (loc != null) {
                // The fallback result is returned as parsed, without the current-year adjustment
                // made on the first path.
                formatter.applyPattern(patterns[2]);
                date = formatter.parse(entry.getDate() + " " + entry.getTime());
                return date;
            } else {
                formatter.applyPattern(patterns[2]);
            }
            //try the other format if a parse error was encountered with the first format
            date = formatter.parse(entry.getDate() + " " + entry.getTime());
        }
        
        return date;
       
    }

    /**
     * Moves the date into the year before the given one when its month lies after the current month.
     */

    private Date adjustMonth(Date date, int year)
    {
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(new Date());
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // Only months are compared. For example, a November date checked in March gets year-1,
        // while a March date checked in March keeps the given year.
        if(cal.get(Calendar.MONTH)>currentDate.get(Calendar.MONTH)) {
            cal.set(Calendar.YEAR, year-1);
            date = cal.getTime();
        }
        return date;
    }

    // Moves the date into the year before the given one when it lies in the future.
    private Date clampYear(Date date, Calendar cal, int year) {
        Calendar sysDate = Calendar.getInstance();
        sysDate.setTime(new Date());
        Date result = date;
        // Example: in March, "Dec 5 10:00" first becomes December of the current year, which is
        // after now, so it moves to the year before. The passed calendar is changed in place, and
        // readDate relies on that.
        if (result.after(new Date())) {
            cal.set(Calendar.YEAR, year - 1);
            result = cal.getTime();
        }
        return result;
    }

    public Date parseEntryDate(DirectoryEntry entry) throws ParseException {
        return parseEntryDateIn(entry, null, null);
    }

    /**
     * Tells whether the sixth token of a listing line is a three-letter month name.
     *
     * @param line a string containing the line of text from a directory listing
     * @return true if the token is a month name, false otherwise or on any error
     */
    private boolean hasMonthToken(String line) {
        String monthToken;
        try {
            StringTokenizer st = new StringTokenizer(line);
            // Skips five tokens so the next one is the sixth. A short line throws from nextToken
            // and falls into the catch, which returns false.
            for (int i = 0; i < 5; ++i) {
                monthToken = st.nextToken();
            }

            monthToken = st.nextToken().toLowerCase();

            // Only three-letter tokens are compared; any other length gives false.
            if (monthToken.length() == 3) {
                return isMonthName(monthToken);
            }
        }
        catch (Exception e) {
           return false;
        }
        return false;
    }

    private boolean isMonthName(String monthToken) {
        Calendar cal = Calendar.getInstance();
        // Formats the first day of each month in the configured locale and compares each name to
        // the token, ignoring case.
        SimpleDateFormat fmt = new SimpleDateFormat(patterns[0], locale);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < monthCount; ++i) {
            cal.set(Calendar.MONTH, i);
            String monthName = fmt.format(cal.getTime());
            if (monthToken.equalsIgnoreCase(monthName)) {
                return true;
            }
        }

        return false;
    }

    private boolean hasEnoughTokens(String line) {
        // Splits on the space character only, so tab-separated fields count as one token.
        StringTokenizer st = new StringTokenizer(line, " ", false);
        int tokenCount = st.countTokens();
            // a listing line needs at least eight space-separated tokens
            return !(tokenCount < 8);
    }

    /**
     * Parses one line of an ls listing.
     *
     * @param entry line from the ls listing
     * @return a DirectoryEntry corresponding to the line, or null if it cannot be parsed.
     */
    public DirectoryEntry parseLine(String entry) {
        try {
            // Checked first so that the reads below rarely run past the end of the line; a usual
            // listing line has nine tokens.
            if (!hasEnoughTokens(entry)) {
                return null;
            }

            // Each read consumes its token plus the one whitespace character that ends it, so the
            // call order must match the column order.
            StringReader r = new StringReader(entry);
            String permissions = readToken(r);
            readToken(r);
            String owner = readToken(r);
            String group = readToken(r);
            // readSize throws when the size is the last text on the line, and Long.parseLong
            // throws on non-digit text.
            long size = readSize(r);

            DateInfo info = readDate(r);

            // For links, the name stops at the separator and the target is the rest of the line;
            // otherwise the name takes the rest and target is empty.
            String name = readUntil(r, isLink(permissions));
            String target = readUntil(r, false);

            return new DirectoryEntry(name, size, owner, group, permissions, info.getDate(),
                    info.format(patterns[7]),
                    isDirectory(permissions),
                    isLink(permissions), target, 0, entry, info.isUseSysDate());
        } catch (Exception e) {
            // Every failure, including an unknown month or a bad number, becomes null here.
            e.printStackTrace();
            return null;
        }
    }

    private char readNonSpace(StringReader r) throws Exception {
        int c;
        do {
            c = r.read();
            // At end of input the loop stops and the method returns (char) -1, which readToken
            // then appends.
            if (c == -1) {
                break;
            }
        }
        while (Character.isWhitespace((char) c));
        return (char) c;
    }

    private String readToken(StringReader r) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append(readNonSpace(r));
        int c;
        while ((c = r.read()) != -1 && !Character.isWhitespace((char) c)) {
            sb.append((char) c);
        }
        return sb.toString();
    }

    private long readSize(StringReader r) throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append(readNonSpace(r));
        int c;
        while ((c = r.read()) != -1 && !Character.isWhitespace((char) c)) {
            sb.append((char) c);
        }
        // The size must be followed by more text, since the date fields come after it.
        if (c == -1) {
            throw new Exception(patterns[6]);
        }
        return Long.parseLong(sb.toString());
    }

    private String readUntil(StringReader r, boolean parsingLink) throws Exception {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = r.read()) != -1) {
            sb.append((char) c);
            boolean atArrow = false;
            if (parsingLink) {
                // Compares the last four buffered characters with patterns[8] after each
                // character, so the separator is found as soon as it is complete.
                atArrow = sb.length() >= 4 && sb.lastIndexOf(patterns[8]) == sb.length() - 4;
            }
            if (atArrow) {
                // the name ends before the arrow; the target follows it
                sb.setLength(sb.length() - 4);
                break;
            }
        }
        return sb.toString();
    }

    private DateInfo readDate(StringReader r) throws Exception {
        String month = readToken(r);
        // Throws for an unknown month name, and parseLine turns that into null.
        int monthValue = monthIndex(month);

        String day = readToken(r);
        int dayOfMonth = Integer.parseInt(day);

        String timeOrYear = readToken(r);

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MONTH, monthValue);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        String format = patterns[5];

        // A token such as "10:30" has its colon at index 2, giving hour 10 and minute 30. A token
        // without a colon is parsed whole as the year.
        int colonIndex = timeOrYear.indexOf(':');
        boolean useSysDate = true;
        if (colonIndex == -1) {
            int year = Integer.parseInt(timeOrYear);
            cal.set(Calendar.YEAR, year);
            format = patterns[9];
        } else {
            int hour = Integer.parseInt(timeOrYear.substring(0, colonIndex));
            int minute = Integer.parseInt(timeOrYear.substring(colonIndex + 1));

            // Set to false only when a time was listed; a listed year keeps it true.
            useSysDate = false;

            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            // a time instead of a year means the last twelve months
            cal.setTime(clampYear(cal.getTime(), cal, cal.get(Calendar.YEAR)));
        }

        return new DateInfo(this, cal.getTime(), format, useSysDate);
    }

    private int monthIndex(String month) throws Exception {
        month = month.toUpperCase();
        for (int i = 0; i < months.length; ++i) {
            if (months[i].equals(month)) {
                return i;
            }
        }
        // The message prefix is followed by the upper-cased month that failed.
        throw new Exception(patterns[1] + month);
    }

    private boolean isDirectory(String permission) {
        return permission.startsWith("");
    }

    private boolean isLink(String permission) {
        return permission.startsWith("");
    }

    /**
     * Parses a date string with the primary pattern, falling back to the secondary one,
     * and places it in the current year, or the year before if it would lie in the future.
     *
     * @param date a <tt>String</tt> input containing a date
     * @return the parsed <tt>Date</tt>
     * @throws ParseException if neither pattern matches
     */
    public Date parseDateString(String date) throws ParseException {
        Date result = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(patterns[4], Locale.US);

            result = formatter.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(result);
            int year = Calendar.getInstance().get(Calendar.YEAR);
            cal.set(Calendar.YEAR, year);
            // Same current-year and one-year-back rule as the entry date path. If the second
            // pattern also fails below, its ParseException reaches the caller.
            result = clampYear(cal.getTime(), cal, year);
        }
        catch (ParseException ex) {
            SimpleDateFormat formatter = new SimpleDateFormat(patterns[5], Locale.US);
            result = formatter.parse(date);

            Calendar cal = Calendar.getInstance();
            cal.setTime(result);
            int year = Calendar.getInstance().get(Calendar.YEAR);
            cal.set(Calendar.YEAR, year);
            result = clampYear(cal.getTime(), cal, year);
        }
        return result;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    private static char[] toChars(String in)
    {
        char[] out = in.toCharArray();
        // Flips the lowest bit only for single-character input; longer input is returned as its
        // characters unchanged.
        if (out.length == 1)
           out[0] ^= 1;
        return out;
    }
    
    // Decodes the obfuscated string constants.
    private static String decryptString(char[] raw)
    {   int n;
        int len = raw.length;
        // Each character is XORed in place with one of five values chosen by its position modulo
        // 5, so the passed array changes. The resulting string is interned.
        for (int i = 0; (n = i) < len; i++)
        {
            n = raw[i];
            n ^= (i % 5 == 0) ? 54 : (i % 5 == 1) ? 27 : (i % 5 == 2) ? 22 : (i % 5 == 3) ? 28 : 1;
            raw[i] = (char)n;
        }
        return (new String(raw)).intern();
    }    
}
