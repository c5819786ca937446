package com.elrorio.inet.listing;

import java.util.Enumeration;

/**
 * Event carrying an enumeration of entries.
 */
public class EntryListEvent extends Node {

    private Enumeration entries;

    public EntryListEvent(Object source, Enumeration entries) {
        super(source);
        this.entries = entries;
    }

    /**
     * List of entries.
     *
     * @return an enumeration of entries.
     */
    public Enumeration getEntries() {
        return this.entries;
    }

    @Override
    public void accept(FactVisitor visitor) {
        if (visitor == null) {
            return;
        }
        visitor.visit(this);
    }
}
