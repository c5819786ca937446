package com.elrorio.filetransfer;

/**
 * Comparator, which is used to sort {@link FileTransferEntry file
 * transfer entries} by name.
 */
public class NameComparator extends SortOrderComparator {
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

        String name1 = entry1.getName();
        String name2 = entry2.getName();

        int result;
        if (name1 == null && name2 == null) {
            result = 0;
        } else {
            result = name1.compareToIgnoreCase(name2);
        }
        result = ascending ? result : -result;

        return result;
    }
}
