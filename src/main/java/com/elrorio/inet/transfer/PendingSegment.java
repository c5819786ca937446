/*
 * Collects the parts of one block by index and counts only first arrivals, so a duplicate neither
 * replaces data nor counts twice. isReady turns true once every index is filled, and writeTo then
 * emits the parts in index order.
 */
package com.elrorio.inet.transfer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A block on the receiving side, filled segment by segment in any order.
 */
public class PendingSegment {

    private final int sequence;
    private final byte[][] parts;
    private int received;

    public PendingSegment(int sequence, int count) {
        this.sequence = sequence;
        this.parts = new byte[count][];
    }

    public int getSequence() {
        return sequence;
    }

    public synchronized void add(int index, byte[] data) {
        if (parts[index] == null) {
            parts[index] = data;
            received++;
        }
    }

    public synchronized boolean isReady() {
        return received == parts.length;
    }

    /**
     * Returns the part count when nothing is missing; e.g. with 4 parts where 0 and 1 are held and
     * 2 is absent, it returns 2.
     */
    public synchronized int firstMissing() {
        int index = 0;
        while (index < parts.length && parts[index] != null) {
            index++;
        }
        return index;
    }

    public int getCount() {
        return parts.length;
    }

    public synchronized long writeTo(OutputStream out) throws IOException {
        long written = 0;
        for (byte[] part : parts) {
            out.write(part);
            written += part.length;
        }
        return written;
    }
}
