package com.elrorio.filetransfer;

import java.util.Comparator;

/**
 * Comparator, which provides ability to switch between ascending and
 * descending order.
 */
abstract class SortOrderComparator implements Comparator {
    protected boolean ascending = true;

    /**
     * Sets order of sorting.
     *
     * @param isAscending if <code>true</code>, then entries will
     *                    be sorted in ascending order; if <code>false</code> -
     *                    in descending order.
     */
    public void setAscending(boolean isAscending) {
        ascending = isAscending;
    }

    /**
     * Determines if entries are sorted in ascending order
     *
     * @return <code>true</code> if entries are sorted in
     * ascending order; <code>false</code> otherwise
     */
    public boolean isAscending() {
        return ascending;
    }

    /**
     * @param o1 first object
     * @param o2 second object
     * @return value based on comparison result
     * @see Comparator#compare(Object, Object)
     */
    public abstract int compare(Object o1, Object o2);

    /**
     * @return <code>true</code> if both comparators use the same sort order;
     * <code>false</code> otherwise
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(Object o) {
        return ((SortOrderComparator) o).isAscending() == isAscending();
    }
}
