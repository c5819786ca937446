package com.elrorio.inet.listing;

/**
 * Event describing a single file.
 */
public class FileEntry extends Node {

    private final String name;
    private final String group;
    private final String owner;
    private final long size;
    private final long modifiedTime;
    private static final String[] labels = {
        "", "", "", ""};

    /**
     * Main constructor
     */
    public FileEntry(Object source, String name, String group, String owner,
                     long size, long modifiedTime) {
        super(source);
        this.name = name;
        this.group = group;
        this.owner = owner;
        this.size = size;
        this.modifiedTime = modifiedTime;
    }

    /**
     * The name of the file
     *
     * @return String name
     */
    public String getName() {
        return name;
    }

    /**
     * The Group owner for the item
     *
     * @return String group owner
     */
    public String getGroup() {
        return group;
    }

    /**
     * The user owner for the item
     *
     * @return String user owner
     */
    public String getOwner() {
        return owner;
    }

    /**
     * The size of the item (if known)
     *
     * @return long file size
     */
    public long getSize() {
        return size;
    }

    /**
     * The modified time of the file
     *
     * @return long modified time
     */
    public long getModifiedTime() {
        return modifiedTime;
    }

    @Override
    public void accept(FactVisitor visitor) {
        if (visitor == null) {
            return;
        }
        visitor.visit(this);
    }

    @Override
    public String toString() {
        return labels[0] + name + labels[3] + size + labels[2] +
            modifiedTime + labels[1] + group;
    }


}
