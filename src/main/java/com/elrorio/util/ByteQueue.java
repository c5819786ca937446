package com.elrorio.util;

/**
 * An unbounded queue of octets.  Supports relative reads and writes.  Writes
 * add to the tail of the queue, and reads draw from the head of the queue.
 * Conceptually, the queue grows indefinitely when needed.
 */
public class ByteQueue
{

    private static final int EOF = -1;
    /* Default capacity of the internal buffer */
    private static final int DEFAULT_CAPACITY = 10;
    /* Internal buffer */
    private byte[] buffer;
    /* Index of head in the internal buffer */
    private int head;
    /* Index of tail in the internal buffer */
    private int tail;


    
    /**
     * Initialize buffer from byte array
     *
     * @param array array of bytes to copy
     */
    public ByteQueue(byte[] array)
    {
        Preconditions.checkNotNull(array);
        buffer = array.clone();
        tail = buffer.length;
    }

    /**
     * Initialize buffer with capacity
     *
     * @param size size of internal buffer
     */
    public ByteQueue(int size)
    {
        buffer = new byte[size];
    }


    public ByteQueue()
    {
        this(DEFAULT_CAPACITY);
    }


    /**
     * Return the number of bytes that can be read from this queue.
     */
    public synchronized int available()
    {
        return tail - head;
    }


    /**
     * Writes a byte to this queue.
     *
     * @param b the byte to be written
     */
    public synchronized void write(int b)
    {
        ensureCapacity(1);
        buffer[tail++] = (byte) (b & 0xFF);
    }


    /**
     * Writes len bytes from buffer to this queue
     *
     * @param buf    the data
     * @param offset the start offset in <code>buf</code>
     * @param len    the number of bytes to write
     */
    public synchronized void write(byte[] buf, int offset, int len)
    {
        Preconditions.checkRange(buf, offset, len);
        ensureCapacity(len);
        System.arraycopy(buf, offset, buffer, tail, len);
        tail += len;
    }


    /**
     * Writes a <code>byte</code> array to this queue.
     *
     * @param buf The data
     */
    public void write(byte[] buf)
    {
        write(buf, 0, buf.length);
    }


    /**
     * Reads a byte from this queue.  Returns EOF when the queue is empty.
     */
    public synchronized int read()
    {
        int numBytes = available();
        if (numBytes == 0)
        {
            return EOF;
        }
        return (buffer[head++] & 0x0FF);
    }


    /**
     * Reads up to len bytes, placing the results in buf.
     *
     * @param buf    array to fill with the result
     * @param offset start copying into this offset of buffer
     * @param len    the max number of bytes to read
     *
     * @return number of bytes read. Returns EOF when the queue is empty.
     */
    public synchronized int read(byte[] buf, int offset, int len)
    {
        Preconditions.checkRange(buf, offset, len);
        if (available() == 0)
        {
            return EOF;
        }
        int numBytes;
        if (available() > len)
        {
            numBytes = len;
        }
        else
        {
            numBytes = available();
        }
        System.arraycopy(buffer, head, buf, offset, numBytes);
        head += numBytes;
        return numBytes;
    }


    /**
     * Reads up to buf.length bytes, placing the results in buf.
     *
     * @param buf array to fill with the result
     *
     * @return number of bytes read. Returns EOF when the queue is empty.
     */
    public int read(byte[] buf)
    {
        return read(buf, 0, buf.length);
    }


    private void ensureCapacity(int size)
    {
        if (buffer.length - tail >= size)
        {
            return;
        }
        // move the unread bytes to the start of a new buffer, doubling its size until they fit
        int required = available() + size;
        int capacity = buffer.length > 0 ? buffer.length : DEFAULT_CAPACITY;
        while (capacity < required)
        {
            capacity *= 2;
        }
        byte[] newBuffer = new byte[capacity];
        System.arraycopy(buffer, head, newBuffer, 0, available());
        int availableSize = available();
        buffer = newBuffer;
        head = 0;
        tail = availableSize;
    }
}
