package com.elrorio.inet.transfer;

/**
 * Compresses files with one of the given extensions up to a size; a null
 * size sets no limit.
 */
public class SizeTransferRule implements TransferRule {

    private final Long maxSize;
    private final String[] extensions;

    public SizeTransferRule(Long maxSize, String... extensions) {
        this.maxSize = maxSize;
        this.extensions = extensions;
    }

    public boolean applies(String name, long size) {
        // A file exactly maxSize long still qualifies.
        if (maxSize != null && size > maxSize) {
            return false;
        }
        String lower = name.toLowerCase();
        for (String extension : extensions) {
            // Case-insensitive suffix match: ".txt" matches "A.TXT"; without the dot, "txt" also
            // matches "atxt".
            if (lower.endsWith(extension.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
