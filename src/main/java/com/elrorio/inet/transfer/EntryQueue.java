package com.elrorio.inet.transfer;

import java.util.Iterator;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The blocks in flight, in sequence order, until the receiver acknowledges them.
 */
public class EntryQueue implements Iterable<Block> {

    private final int capacity;
    /**
     * Keyed by sequence, so iteration runs in ascending sequence order; adding a block with an
     * existing sequence replaces the earlier one.
     */
    private final ConcurrentSkipListMap<Integer, Block> blocks = new ConcurrentSkipListMap<Integer, Block>();

    public EntryQueue(int capacity) {
        this.capacity = capacity;
    }

    public void add(Block block) {
        blocks.put(block.getSequence(), block);
    }

    public Block get(int sequence) {
        return blocks.get(sequence);
    }

    public Block acknowledge(int sequence) {
        return blocks.remove(sequence);
    }

    public boolean isEmpty() {
        return blocks.isEmpty();
    }

    /**
     * Caps the number of unacknowledged blocks at the capacity given to the constructor.
     */
    public boolean hasCapacity() {
        return blocks.size() < capacity;
    }

    /**
     * @return whether every block in flight has been sent and only waits for its acknowledgement
     */
    public boolean isWaiting() {
        for (Block block : blocks.values()) {
            if (!block.isComplete()) {
                return false;
            }
        }
        // An empty queue is not waiting.
        return !blocks.isEmpty();
    }

    public Iterator<Block> iterator() {
        return blocks.values().iterator();
    }
}
