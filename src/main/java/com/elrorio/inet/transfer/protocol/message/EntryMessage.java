/*
 * Serialises a list of file entries as a count followed, for each entry, by its name, directory
 * flag, readable and writable flags, size and modification time; the reading constructor parses
 * them back in that same order.
 */
package com.elrorio.inet.transfer.protocol.message;

import com.elrorio.inet.transport.EntryType;
import com.elrorio.inet.transport.FileEntry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Carries the entries of a remote directory, or the one entry of a file.
 */
public class EntryMessage extends Message {

    public final List<FileEntry> entries;

    public EntryMessage(List<FileEntry> entries) {
        this.entries = entries;
    }

    /**
     * Reads in exactly the order writeFields writes; Java evaluates arguments left to right, so
     * the FileEntry constructor call keeps that order.
     */
    public EntryMessage(DataInputStream in) throws IOException {
        int count = in.readInt();
        entries = new ArrayList<FileEntry>(count);
        for (int i = 0; i < count; i++) {
            // Only two types exist on the wire: true means DIRECTORY, false means FILE.
            entries.add(new FileEntry(in.readUTF(), in.readBoolean() ? EntryType.DIRECTORY : EntryType.FILE,
                    in.readBoolean(), in.readBoolean(), in.readLong(), in.readLong()));
        }
    }

    @Override
    protected int getType() {
        return ENTRIES;
    }

    @Override
    protected void writeFields(DataOutputStream out) throws IOException {
        out.writeInt(entries.size());
        for (FileEntry entry : entries) {
            out.writeUTF(entry.name);
            out.writeBoolean(entry.isDirectory());
            out.writeBoolean(entry.readable);
            out.writeBoolean(entry.writable);
            out.writeLong(entry.size);
            out.writeLong(entry.lastModified);
        }
    }
}
