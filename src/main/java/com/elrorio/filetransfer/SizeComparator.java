package com.elrorio.filetransfer;

/**
 * Comparator, which is used to sort {@link FileTransferEntry file
 * transfer entries} by size info.
 */
public class SizeComparator extends SortOrderComparator {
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

        Long size1 = new Long(entry1.getSize());
        Long size2 = new Long(entry2.getSize());

        int result = size1.compareTo(size2);
        result = ascending ? result : -result;

        return result;
    }
}
