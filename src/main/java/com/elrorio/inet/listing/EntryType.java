package com.elrorio.inet.listing;

import com.elrorio.util.Preconditions;

/**
 * Type descriptor for a corresponding {@link ListingRecord} instance.
 */
public final class EntryType {

    public static final EntryType FILE = new EntryType(descriptions()[2]);
    public static final EntryType DIRECTORY = new EntryType(descriptions()[3]);
    public static final EntryType LINK = new EntryType(descriptions()[1]);
    public static final EntryType SPECIAL = new EntryType(descriptions()[0]);
    private String code;
    private String description;

    public EntryType(String code, String description) {
        Preconditions.checkNotNull(code);
        Preconditions.checkNotEmpty(description);
        this.code = code;
        this.description = description;
    }

    private EntryType(String description) {
        this("", description);
    }

    /**
     * Getter for an abbreviated code representation of this entry type.
     *
     * @return String abbreviated code representation.
     */
    public String getCode() {
        return code;
    }

    /**
     * Getter for a full description of this entry type.
     *
     * @return String description of entry type.
     */
    public String getDescription() {
        return description;
    }

    private static String[] descriptions() {
        return new String[]{
            "",
            "",
            "",
            ""
        };
    }

}
