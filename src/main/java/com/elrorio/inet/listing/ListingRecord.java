/*
 * Mutable record of one listing line, keyed by a name that must be non-null and cannot change
 * after construction. Every other field starts null and is filled through setters;
 * FtpListingParser reads name, size, type, permissions and modified time back from it. Permissions
 * and attributes are kept apart from callers: a PermissionSet is rebuilt through its copy
 * constructor on the way in and on the way out, and getAttributes returns a fresh HashMap.
 */
package com.elrorio.inet.listing;

import com.elrorio.util.Preconditions;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class ListingRecord {

    private String name;
    private Long size;
    private Date modified;
    private Date accessed;
    private EntryType type;
    private String linkTarget;
    private PermissionSet permissions;
    private String owner;
    private String group;
    private String rawLine;
    private Map attributes;

    public ListingRecord(String name) {
        // Name is the one required value, so a null name fails here before any field is set.
        Preconditions.checkNotNull(name);
        this.name = name;
        attributes = new HashMap();
    }

    public String getName() {
        return name;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public Date getAccessed() {
        return accessed;
    }

    public void setAccessed(Date accessed) {
        this.accessed = accessed;
    }

    public EntryType getType() {
        return type;
    }

    public void setType(EntryType type) {
        this.type = type;
    }

    public String getLinkTarget() {
        return linkTarget;
    }

    public void setLinkTarget(String linkTarget) {
        this.linkTarget = linkTarget;
    }

    public PermissionSet getPermissions() {
        // Each call builds a new PermissionSet, so changing the result leaves this record as it
        // was; setPermissions is the only way to change it.
        return permissions != null ? new PermissionSet(permissions) : null;
    }

    public void setPermissions(PermissionSet permissions) {
        this.permissions = permissions != null ?
            new PermissionSet(permissions) : null;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getRawLine() {
        return rawLine;
    }

    public void setRawLine(String rawLine) {
        this.rawLine = rawLine;
    }

    public String getAttribute(String key) {
        return (String) attributes.get(key);
    }

    public void setAttribute(String key, String value) {
        // A repeated key replaces its earlier value, and since only Strings go in through this
        // method, the cast in getAttribute holds.
        attributes.put(key, value);

    }

    public Map getAttributes() {
        // Edits to the returned map do not reach this record's own map.
        return new HashMap(attributes);
    }
}
