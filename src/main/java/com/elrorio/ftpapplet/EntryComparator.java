/*
 * Orders ListEntry rows by one column, negating the result for descending order; size and date
 * compare their values, with nulls first.
 */
package com.elrorio.ftpapplet;

import java.util.Comparator;
import java.util.Date;

/**
 * Compares two {@link ListEntry list entries} by the sorted column:
 * 1 by name, 2 by size, 3 by date.
 */
public class EntryComparator implements Comparator {

    private boolean ascending;

    private int sortMode;

    public EntryComparator(boolean ascending, int sortMode) {
        this.ascending = ascending;
        this.sortMode = sortMode;
    }

    public int compare(Object o1, Object o2) {
        ListEntry entry1 = (ListEntry) o1;
        ListEntry entry2 = (ListEntry) o2;

        int result;
        switch (sortMode) {
            case 2:
                result = compareValues(entry1.getSize(), entry2.getSize());
                break;
            case 3:
                result = compareValues(entry1.getModified(), entry2.getModified());
                break;
            // Any mode other than 2 or 3, including 1, compares names ignoring case.
            default:
                result = entry1.getName().compareToIgnoreCase(entry2.getName());
                break;
        }
        // For example, sizes 5 and 9 give a negative result ascending and a positive one
        // descending.
        return ascending ? result : -result;
    }

    private static int compareValues(Comparable value1, Comparable value2) {
        // A null sorts before any non-null value, and two nulls are equal.
        if (value1 == null) {
            return (value2 == null) ? 0 : -1;
        }
        if (value2 == null) {
            return 1;
        }
        return value1.compareTo(value2);
    }
}
