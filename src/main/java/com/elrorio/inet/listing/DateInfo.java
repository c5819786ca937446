package com.elrorio.inet.listing;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The date read from the month, day and time-or-year fields of an ls line.
 */
class DateInfo {

    private final Date date;
    private final boolean useSysDate;

    /**
     * @param owner      the parser that read the date
     * @param date       the date
     * @param format     the pattern matching the fields read (not kept)
     * @param useSysDate true when the line gave a year instead of a time
     */
    DateInfo(DateListingParser owner, Date date, String format, boolean useSysDate) {
        // owner and format are not stored; only the date and the flag are kept.
        this.date = date;
        this.useSysDate = useSysDate;
    }

    Date getDate() {
        return date;
    }

    /**
     * The date formatted with the given pattern.
     */
    String format(String pattern) {
        // A new formatter on each call shares no state between threads; it uses the default time
        // zone and locale.
        return new SimpleDateFormat(pattern).format(date);
    }

    boolean isUseSysDate() {
        return useSysDate;
    }
}
