/*
 * Feeds directory listing lines through the listing parsers and checks the entries they produce.
 * Unix lines give name, type, owner, group, size, permissions, date and time, while turning dates
 * into values raises or returns null. Fact lines go through FactFormatter and format back to the
 * same text. MLSD lines keep only names, and DateListingParser yields no entries from the lines
 * given.
 */
package com.elrorio.inet.listing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Listing lines written for the test, fed through the parsers as a session does. */
class ListingParsersTest {

    /**
     * Collections.list copies the whole enumeration into a list, so the listing is fully parsed
     * before any assertion runs.
     */
    private static List<DirectoryEntry> parse(ListingFormat format, String listing) throws Exception {
        return Collections.list(format.parseAll(new BufferedReader(new StringReader(listing))));
    }

    @Test
    void unixLinesBecomeEntriesButDatesStopOnBlankPatterns() throws Exception {
        UnixListingParser parser = new UnixListingParser();
        List<DirectoryEntry> entries = parse(parser, "total 12\n"
            + "drwxr-xr-x   2 alice staff  4096 Mar  4 10:15 docs\n"
            + "-rw-r--r--   1 bob   users  1234 Jan 15\n"
            + "-rw-r--r--   1 bob   users  1234 Jan 15  2021 my report.txt\n"
            + "lrwxrwxrwx   1 root  root      7 Feb  1 09:00 link -> target\n");
        // Five lines give three entries: the total header and the line that stops after the day,
        // with no time, year or name, are skipped.
        assertEquals(3, entries.size());
        DirectoryEntry docs = entries.get(0);
        assertEquals("docs", docs.getFilename());
        assertTrue(docs.isDirectory());
        assertEquals("alice", docs.getOwner());
        assertEquals("staff", docs.getGroup());
        assertEquals("4096", docs.getSize());
        assertEquals("drwxr-xr-x", docs.getPermissions());
        // Runs of spaces inside the date collapse, so "Mar  4" comes back as "Mar 4".
        assertEquals("Mar 4", docs.getDate());
        assertEquals("10:15", docs.getTime());
        DirectoryEntry report = entries.get(1);
        // A name with an inner space is kept whole.
        assertEquals("my report.txt", report.getFilename());
        assertFalse(report.isDirectory());
        // When a year stands where a clock time would be, the year is reported as the time.
        assertEquals("2021", report.getTime());
        assertTrue(entries.get(2).isLink());
        // the date patterns are blank hidden strings
        assertThrows(ParseException.class, docs::getModified);
        assertNull(parser.parseDateString("Mar 4"));
    }

    @Test
    void factLinesParseAndFormatButFactKeysAreBlank() {
        FactFormatter formatter = new FactFormatter();
        // A fact line is the facts, one space, then the name.
        String line = "type=file;size=1024;modify=20240101120000; notes.txt";
        ListingRecord record = formatter.parse(line);
        assertEquals("notes.txt", record.getName());
        // blank fact keys and separator: the whole fact list lands in one attribute
        assertNull(record.getSize());
        assertEquals("file;size=1024;modify=20240101120000;", record.getAttribute("type"));
        // Formatting the parsed record gives back the input line unchanged.
        assertEquals(line, formatter.format(record));

        ListingRecord made = new ListingRecord("x");
        made.setSize(5L);
        PermissionSet perms = new PermissionSet();
        perms.setWrite(true);
        perms.setAppend(true);
        perms.setRead(true);
        made.setPermissions(perms);
        // A record built in code formats to its size and permission letters before the name;
        // permissions set as write, append, read come out as "arw", so the output order does not
        // follow the order of the setters.
        assertEquals("=5=arw x", formatter.format(made));

        // Parsing rejects a line with no space before the name, a fact with no value and a fact
        // with no key.
        assertThrows(IllegalArgumentException.class, () -> formatter.parse("nospace"));
        assertThrows(IllegalArgumentException.class, () -> formatter.parse("novalue name"));
        assertThrows(IllegalArgumentException.class, () -> formatter.parse("=x; name"));
        // EntryType's descriptions are blank hidden strings: its class cannot initialise
        assertThrows(LinkageError.class, () -> EntryType.FILE.getCode());
    }

    @Test
    void mlsdListingKeepsNamesOnly() throws Exception {
        FtpListingParser parser = new FtpListingParser();
        List<DirectoryEntry> entries = parse(parser,
            "type=dir;perm=el;modify=20240101120000; pub\n size=3;type=file; a b.txt\n");
        // Two lines, the second starting with a space, give two entries whose names are kept,
        // spaces included; the entries carry no directory flag and no modification time.
        assertEquals(2, entries.size());
        assertEquals("pub", entries.get(0).getFilename());
        assertEquals("a b.txt", entries.get(1).getFilename());
        assertFalse(entries.get(0).isDirectory());
        assertNull(entries.get(0).getModified());
        assertNull(parser.parseDateString("20240101120000"));
    }

    @Test
    void dateParserStopsOnBlankMonthNames() throws Exception {
        DateListingParser parser = new DateListingParser();
        // Neither the full listing line nor the short one yields an entry, and turning a month-day
        // string into a date raises ParseException.
        assertTrue(parse(parser, "-rw-r--r-- 1 bob users 1234 Jan 15 2021 a.txt\nshort line\n").isEmpty());
        assertThrows(ParseException.class, () -> parser.parseDateString("Jan 15"));
    }
}
