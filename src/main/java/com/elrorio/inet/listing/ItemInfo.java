/*
 * Immutable description of one listed item that travels as a Node and reaches a FactVisitor
 * through accept. The three constructors differ only in which optional values they take: the
 * shortest fixes size at zero, and only the longest sets owner, so the other two leave it null.
 */
package com.elrorio.inet.listing;

public class ItemInfo extends Node {

    /**
     * Values meant for the type field, though every constructor stores whatever int it is given
     * without checking it against these.
     */
    public static final int TYPE_FILE = 0;
    public static final int TYPE_DIRECTORY = 1;

    private long modifiedTime;
    private long accessedTime;
    private long size;
    private String name;
    private String path;
    private String owner;
    private int type;

    public ItemInfo(Object source, String name, String path, int type,
                    long modifiedTime, long accessedTime) {
        super(source);
        this.name = name;
        this.path = path;
        this.type = type;
        this.modifiedTime = modifiedTime;
        // This constructor takes no size, so zero is stored, and an empty item cannot be told
        // apart from one whose size was never supplied.
        this.size = 0;
        this.accessedTime = accessedTime;

    }

    public ItemInfo(Object source, String name, String path, int type,
                    long modifiedTime, long size, long accessedTime) {
        super(source);
        this.name = name;
        this.path = path;
        this.type = type;
        this.modifiedTime = modifiedTime;
        this.size = size;
        this.accessedTime = accessedTime;
    }

    public ItemInfo(Object source, String name, String path, String owner,
                    int type, long modifiedTime, long size, long accessedTime) {
        super(source);
        this.name = name;
        this.path = path;
        this.owner = owner;
        this.type = type;
        this.modifiedTime = modifiedTime;
        this.size = size;
        this.accessedTime = accessedTime;
    }

    public String getOwner() {
        return owner;
    }

    public long getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public long getAccessedTime() {
        return accessedTime;
    }

    @Override
    public void accept(FactVisitor visitor) {
        // A null visitor is ignored rather than dereferenced, so accept(null) does nothing.
        if (visitor == null) {
            return;
        }
        visitor.visit(this);
    }
}
