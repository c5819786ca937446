package com.elrorio.filetransfer;

import java.util.Date;

/**
 * Comparator, which is used to sort {@link FileTransferEntry file
 * transfer entries} by date info.
 */
public class DateComparator extends SortOrderComparator {
    /**
     * @param o1 first object
     * @param o2 second object
     * @return value based on comparison result
     * @see Comparator#compare(Object, Object)
     */
    @Override
    public int compare(Object o1, Object o2) {
        FileTransferEntry entry1 = (FileTransferEntry) o1;
        FileTransferEntry entry2 = (FileTransferEntry) o2;

        Date date1 = entry1.getLastModified();
        Date date2 = entry2.getLastModified();

        int result;
        if (date1 == null && date2 == null) {
            result = 0;
        } else {
            result = date1 == null ? -1 : date2 == null ? 1 : date1.compareTo(date2);
        }
        result = ascending ? result : -result;

        return result;
    }
}
