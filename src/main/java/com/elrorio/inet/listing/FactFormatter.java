/*
 * Converts between ListingRecord objects and a one-line text form: a fact section, one space, then
 * the entry name. parse cuts the line at its first space, splits the facts into key=value pairs,
 * sends each known key to a typed setter through parseDate, parseType or parsePermissions, and
 * stores every other key as a generic attribute. format writes the same known fields in a fixed
 * order, then the attributes, then the space and name, using formatDate and formatPermissions as
 * the inverses of the parse helpers. Keys and both date patterns come from a table built once in
 * the static initializer; instances keep no state.
 */
package com.elrorio.inet.listing;

import com.elrorio.util.CharsetCodec;
import com.elrorio.util.Preconditions;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class FactFormatter {
    /**
     * Built by the static block below and read by the key and pattern fields; Java runs static
     * initializers in textual order, so that block must stay above those fields or they would read
     * a null array.
     */
    private static final String[] strings;

    // Decodes the string table.
    static {
        // Thirteen slots, indices 0 to 12, each filled by one decoding loop below.
        String[] strs = new String[13];
        char[] chars;
        int len;
        int i;
        char[] ac = chars = "".toCharArray();
        // Each character is XORed with a key chosen by its position modulo five, so the key
        // repeats every five characters; the same loop is repeated for every entry.
        for (i = 0, len = chars.length; i < len; i++) {
            ac[i] = (char) (ac[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 57 : 66 : 52 : 23 : 16));
        }
        strs[0] = new String(ac).intern();
        ac = chars = "".toCharArray();
        for (i = 0, len = chars.length; i < len; i++) {
            ac[i] = (char) (ac[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 57 : 66 : 52 : 23 : 16));
        }
        strs[1] = new String(ac).intern();
        ac = chars = "".toCharArray();
        for (i = 0, len = chars.length; i < len; i++) {
            ac[i] = (char) (ac[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 57 : 66 : 52 : 23 : 16));
        }
        strs[2] = new String(ac).intern();
        ac = chars = "".toCharArray();
        for (i = 0, len = chars.length; i < len; i++) {
            ac[i] = (char) (ac[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 57 : 66 : 52 : 23 : 16));
        }
        strs[3] = new String(ac).intern();
        ac = chars = "".toCharArray();
        for (i = 0, len = chars.length; i < len; i++) {
            ac[i] = (char) (ac[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 57 : 66 : 52 : 23 : 16));
        }
        strs[4] = new String(ac).intern();
        ac = chars = "".toCharArray();
        for (i = 0, len = chars.length; i < len; i++) {
            ac[i] = (char) (ac[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 57 : 66 : 52 : 23 : 16));
        }
        strs[5] = new String(ac).intern();
        ac = chars = "".toCharArray();
        for (i = 0, len = chars.length; i < len; i++) {
            ac[i] = (char) (ac[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 57 : 66 : 52 : 23 : 16));
        }
        strs[6] = new String(ac).intern();
        ac = chars = "".toCharArray();
        for (i = 0, len = chars.length; i < len; i++) {
            ac[i] = (char) (ac[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 57 : 66 : 52 : 23 : 16));
        }
        strs[7] = new String(ac).intern();
        ac = chars = "".toCharArray();
        for (i = 0, len = chars.length; i < len; i++) {
            ac[i] = (char) (ac[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 57 : 66 : 52 : 23 : 16));
        }
        strs[8] = new String(ac).intern();
        ac = chars = "".toCharArray();
        for (i = 0, len = chars.length; i < len; i++) {
            ac[i] = (char) (ac[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 57 : 66 : 52 : 23 : 16));
        }
        strs[9] = new String(ac).intern();
        ac = chars = "".toCharArray();
        for (i = 0, len = chars.length; i < len; i++) {
            ac[i] = (char) (ac[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 57 : 66 : 52 : 23 : 16));
        }
        strs[10] = new String(ac).intern();
        ac = chars = "".toCharArray();
        for (i = 0, len = chars.length; i < len; i++) {
            ac[i] = (char) (ac[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 57 : 66 : 52 : 23 : 16));
        }
        strs[11] = new String(ac).intern();
        ac = chars = "".toCharArray();
        for (i = 0, len = chars.length; i < len; i++) {
            ac[i] = (char) (ac[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 57 : 66 : 52 : 23 : 16));
        }
        strs[12] = new String(ac).intern();

        strings = strs;
    }

    /**
     * Keys are taken from the table by index, so this block alone fixes which entry means which
     * fact; strings[11] and strings[12] are used directly as check messages below.
     */
    private static final String sizeKey = strings[1];
    private static final String modifiedKey = strings[0];
    private static final String accessedKey = strings[9];
    private static final String typeKey = strings[2];
    private static final String linkTargetKey = strings[10];
    private static final String permissionsKey = strings[5];
    private static final String ownerKey = strings[7];
    private static final String groupKey = strings[4];
    private static final String rawLineKey = strings[3];
    /**
     * Each permission flag maps to one letter, and both formatPermissions and parsePermissions use
     * these constants, so changing a letter changes both directions at once.
     */
    private static final char appendChar = 'a';
    private static final char createChar = 'c';
    private static final char deleteChar = 'd';
    private static final char executeChar = 'e';
    private static final char forceChar = 'f';
    private static final char listChar = 'l';
    private static final char mkdirChar = 'm';
    private static final char passwordChar = 'p';
    private static final char readChar = 'r';
    private static final char writeChar = 'w';
    private static final char spaceChar = ' ';
    private static final char equalsChar = '=';
    /**
     * The same constant is used by the split in parse and by appendPair after every pair.
     */
    private static final String emptyString = "";
    /**
     * formatDate chooses between these two patterns, and parseDate tries longDateFormat before
     * shortDateFormat.
     */
    private static final String shortDateFormat = strings[8];
    private static final String longDateFormat = strings[6];

    /**
     * Everything after the first space becomes the name, so a name may contain spaces: for "k=v my
     * file" the fact section is "k=v" and the name is "my file". Facts are applied in order, so a
     * repeated key reaches its setter again with the later value.
     */
    public ListingRecord parse(String str) {
        Preconditions.checkNotNull(str);
        // indexOf returns -1 for a line with no space; pos is checked against 0 before substring
        // uses it.
        int pos = str.indexOf(spaceChar);
        Preconditions.checkNotLessThan(pos, 0L, strings[11]);

        String factString = str.substring(0, pos);
        String name = str.substring(pos + 1);

        ListingRecord record = new ListingRecord(name);

        String[] facts = CharsetCodec.split(factString, emptyString, false);

        for (int i = 0; i < facts.length; i++) {
            String fact = facts[i];
            // The first '=' ends the key and the rest, including further '=' signs, is the value:
            // "a=b=c" gives key "a" and value "b=c". The check compares pos with 0, where -1 means
            // no '=' and 0 means an empty key.
            pos = fact.indexOf(equalsChar);
            Preconditions.checkGreaterThan(pos, 0L, strings[12]);
            String key = fact.substring(0, pos);
            String value = fact.substring(pos + 1);

            // Keys match ignoring case and values keep their case, apart from permissions; new
            // Long throws NumberFormatException for a size that is not a number.
            if (sizeKey.equalsIgnoreCase(key)) {
                record.setSize(new Long(value));
            } else if (modifiedKey.equalsIgnoreCase(key)) {
                record.setModified(parseDate(value));
            } else if (accessedKey.equalsIgnoreCase(key)) {
                record.setAccessed(parseDate(value));
            } else if (typeKey.equalsIgnoreCase(key)) {
                record.setType(parseType(value));
            } else if (linkTargetKey.equalsIgnoreCase(key)) {
                record.setLinkTarget(value);
            } else if (permissionsKey.equalsIgnoreCase(key)) {
                // Lowercased so that upper-case input such as "RW" matches the lower-case flag
                // characters.
                record.setPermissions(parsePermissions(value.toLowerCase()));
            } else if (ownerKey.equalsIgnoreCase(key)) {
                record.setOwner(value);
            } else if (groupKey.equalsIgnoreCase(key)) {
                record.setGroup(value);
            } else if (rawLineKey.equalsIgnoreCase(key)) {
                record.setRawLine(value);
            } else {
                // Unrecognised keys keep their original spelling as attribute names.
                record.setAttribute(key, value);
            }
        }

        return record;
    }

    /**
     * Only non-null fields are written, always in this fixed order regardless of the order they
     * were parsed in, followed by the attributes and then one space and the name.
     */
    public String format(ListingRecord record) {
        Preconditions.checkNotNull(record);
        StringBuffer buffer = new StringBuffer();

        if (record.getSize() != null) {
            appendPair(sizeKey, record.getSize().toString(), buffer);
        }
        if (record.getModified() != null) {
            appendPair(modifiedKey, formatDate(record.getModified()), buffer);
        }
        if (record.getAccessed() != null) {
            appendPair(accessedKey, formatDate(record.getAccessed()), buffer);
        }
        if (record.getType() != null) {
            EntryType type = record.getType();
            // A non-empty code gives code=description, e.g. code "x" and description "y" give
            // "x=y"; with an empty code only the description is written, and parseType checks that
            // against the four standard descriptions before looking for '='.
            appendPair(typeKey, new StringBuilder().append(type.getCode().length() > 0 ? new StringBuilder().append(type.getCode()).append(equalsChar).toString() : emptyString).append(type.getDescription()).toString(), buffer);
        }

        if (record.getLinkTarget() != null) {
            appendPair(linkTargetKey, record.getLinkTarget(), buffer);
        }
        if (record.getPermissions() != null) {
            PermissionSet permissions = record.getPermissions();
            appendPair(permissionsKey, formatPermissions(permissions), buffer);
        }

        if (record.getOwner() != null) {
            appendPair(ownerKey, record.getOwner(), buffer);
        }
        if (record.getGroup() != null) {
            appendPair(groupKey, record.getGroup(), buffer);
        }
        if (record.getRawLine() != null) {
            appendPair(rawLineKey, record.getRawLine(), buffer);
        }

        // Generic attributes always follow the typed fields.
        appendMap(record.getAttributes(), buffer);

        buffer.append(spaceChar);
        buffer.append(record.getName());

        return buffer.toString();
    }

    private void appendPair(String key, String value, StringBuffer buffer) {
        buffer.append(key)
                .append(equalsChar)
                .append(value)
                .append(emptyString);
    }

    /**
     * Keys and values are cast to String, so a map holding other types fails with
     * ClassCastException; entries with a null value are left out, and output follows the map's own
     * iteration order.
     */
    private void appendMap(Map map, StringBuffer buffer) {
        Set keys = map.keySet();
        for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            String value = (String) map.get(key);
            if (value != null) {
                appendPair(key, value, buffer);
            }
        }
    }

    // Times without a millisecond part use the short format.
    private String formatDate(Date date) {
        // The remainder picks the pattern: 2000 ms leaves 0 and uses shortDateFormat, while 1500
        // ms leaves 500 and -1500 ms leaves -500, both using longDateFormat. A new
        // SimpleDateFormat per call avoids sharing that non-thread-safe class; it uses the default
        // time zone.
        DateFormat format = new SimpleDateFormat(date.getTime() % 1000 == 0L ? shortDateFormat : longDateFormat);
        return format.format(date);
    }

    /**
     * Tries longDateFormat first and falls back to shortDateFormat only on ParseException, so
     * either pattern written by formatDate is accepted; if both fail, the IllegalArgumentException
     * carries strings[12], the same message used for malformed facts.
     */
    private Date parseDate(String str) {
        try {
            DateFormat format = new SimpleDateFormat(longDateFormat);
            return format.parse(str);

        } catch (ParseException ex) {
            try {
                DateFormat format = new SimpleDateFormat(shortDateFormat);
                return format.parse(str);

            } catch (ParseException ex1) {
                throw new IllegalArgumentException(strings[12]);
            }
        }
    }

    /**
     * The four built-in types match by description ignoring case and are returned as the shared
     * constants; any other value must be code=description, split at its first '=' and checked like
     * a fact.
     */
    private EntryType parseType(String str) {
        if (EntryType.FILE.getDescription().equalsIgnoreCase(str)) {
            return EntryType.FILE;
        }
        if (EntryType.DIRECTORY.getDescription().equalsIgnoreCase(str)) {
            return EntryType.DIRECTORY;
        }
        if (EntryType.LINK.getDescription().equalsIgnoreCase(str)) {
            return EntryType.LINK;
        }
        if (EntryType.SPECIAL.getDescription().equalsIgnoreCase(str)) {
            return EntryType.SPECIAL;
        }

        int pos = str.indexOf(equalsChar);
        Preconditions.checkGreaterThan(pos, 0L, strings[12]);
        String code = str.substring(0, pos);
        String description = str.substring(pos + 1);

        return new EntryType(code, description);
    }

    /**
     * Letters come out in the fixed order a, c, d, e, f, l, m, p, r, w whatever order they were
     * parsed in; a set with no flags gives an empty string.
     */
    private String formatPermissions(PermissionSet permissions) {
        StringBuffer buffer = new StringBuffer();

        if (permissions.isAppend()) {
            buffer.append(appendChar);
        }
        if (permissions.isCreate()) {
            buffer.append(createChar);
        }
        if (permissions.isDelete()) {
            buffer.append(deleteChar);
        }
        if (permissions.isExecute()) {
            buffer.append(executeChar);
        }
        if (permissions.isForce()) {
            buffer.append(forceChar);
        }
        if (permissions.isList()) {
            buffer.append(listChar);
        }
        if (permissions.isMkdir()) {
            buffer.append(mkdirChar);
        }
        if (permissions.isPassword()) {
            buffer.append(passwordChar);
        }
        if (permissions.isRead()) {
            buffer.append(readChar);
        }
        if (permissions.isWrite()) {
            buffer.append(writeChar);
        }

        return buffer.toString();
    }

    /**
     * Order and repetition do not matter and characters outside the ten letters are skipped, so
     * "rwx" sets only read and write; flags not named keep whatever value new PermissionSet gives
     * them.
     */
    private PermissionSet parsePermissions(String permissionLine) {
        PermissionSet permissions = new PermissionSet();

        for (int i = 0, len = permissionLine.length(); i < len; i++) {
            char c = permissionLine.charAt(i);

            if (appendChar == c) {
                permissions.setAppend(true);
            } else if (createChar == c) {
                permissions.setCreate(true);
            } else if (deleteChar == c) {
                permissions.setDelete(true);
            } else if (executeChar == c) {
                permissions.setExecute(true);
            } else if (forceChar == c) {
                permissions.setForce(true);
            } else if (listChar == c) {
                permissions.setList(true);
            } else if (mkdirChar == c) {
                permissions.setMkdir(true);
            } else if (passwordChar == c) {
                permissions.setPassword(true);
            } else if (readChar == c) {
                permissions.setRead(true);
            } else if (writeChar == c) {
                permissions.setWrite(true);
            }
        }
        return permissions;
    }
}
