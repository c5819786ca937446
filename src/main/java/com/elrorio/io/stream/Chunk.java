/*
 * Keeps a private copy of some bytes and hands them out in order through read, tracking how far it
 * has got.
 */
package com.elrorio.io.stream;

/**
 * A copy of written bytes, read out in order.
 */
class Chunk {

    private final byte[] bytes;

    private int position;

    Chunk(byte[] source, int offset, int length) {
        this.bytes = new byte[length];
        System.arraycopy(source, offset, bytes, 0, length);
    }

    /**
     * Copies the lesser of length and what remains, and returns 0 once the chunk is empty.
     */
    int read(byte[] destination, int offset, int length) {
        int count = Math.min(length, bytes.length - position);
        System.arraycopy(bytes, position, destination, offset, count);
        position += count;
        return count;
    }

    boolean isEmpty() {
        return position == bytes.length;
    }
}
