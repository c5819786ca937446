/*
 * Keeps a growable byte array whose content is buffer[0, position), with position serving as both
 * the length and the next write index. Writes call ensureCapacity first, which swaps in a larger
 * array, then copy bytes in and advance position. Reads, searches, reverse and toByteArray stay
 * within position, while slice and decode read the array directly. Range checks go through
 * Preconditions, using message texts from the static strings array built once when the class
 * loads.
 */
package com.elrorio.util;

/**
 * Byte String Builder with additional convenience methods
 */
public class ByteBuilder
{

    /**
     * Constructs a new instance.
     *
     * @param initialSize the initial size of the buffer
     */
    public ByteBuilder(int initialSize)
    {
        // A negative initialSize makes the array creation throw NegativeArraySizeException;
        // position 0 means the builder starts empty.
        buffer = new byte[initialSize];
        position = 0;
    }


    public byte[] getBuffer()
    {
        // Returns the backing array itself, not a copy, so bytes at or past position are not
        // content, and the reference goes stale once ensureCapacity replaces the array.
        return buffer;
    }


    public int getPosition()
    {
        return position;
    }


    public int getCapacity()
    {
        // Capacity is the array length, which differs from the content length returned by
        // getPosition.
        return buffer.length;
    }


    public void setPosition(int position)
    {
        // Negative positions are rejected before any field changes, with strings[0] as the
        // message.
        Preconditions.checkAtLeast(position, 0L, strings[0]);
        // Growth happens only when the new position lies past the array end, asking ensureCapacity
        // for the gap between the new and the current position.
        if (buffer.length < position)
        {
            ensureCapacity(position - this.position);
        }
        // Moving back hides bytes without clearing them; moving forward exposes whatever the array
        // holds there, which is zero in freshly grown space.
        this.position = position;
    }


    public int remaining()
    {
        return buffer.length - position;
    }


    public void ensureCapacity(int size)
    {
        // The early return needs free space strictly greater than size, so a request equal to
        // remaining() still reallocates.
        if (remaining() > size)
        {
            return;
        }
        // grow by half again of the required size
        byte[] newBuffer = new byte[(int) ((size - remaining() + buffer.length) * 1.5)];
        // Only the content up to position is carried into the new array.
        System.arraycopy(buffer, 0, newBuffer, 0, this.position);
        this.buffer = newBuffer;
    }


    public ByteBuilder writeByte(byte b)
    {
        ensureCapacity(1);
        buffer[this.position] = b;
        this.position++;
        return this;
    }


    public ByteBuilder writeBytes(byte[] bytes, int offset, int length)
    {
        // The source range is validated before capacity is requested or anything is copied.
        Preconditions.checkRange(bytes, offset, length);
        ensureCapacity(length);
        System.arraycopy(bytes, offset, this.buffer, position, length);
        position += length;
        return this;
    }


    public ByteBuilder writeBytes(byte[] bytes)
    {
        return writeBytes(bytes, 0, bytes.length);
    }


    public ByteBuilder insertBytes(int index, byte[] bytes, int offset, int length)
    {
        // An index equal to position is allowed, which makes the insert an append.
        Preconditions.checkInRange(index, 0L, position, strings[1]);
        Preconditions.checkRange(bytes, offset, length);
        int end = index + length;
        int afterRange = position - index;
        // The argument reduces to length, since afterRange - position + index is zero.
        ensureCapacity(length + afterRange - position + index);
        // The tail must shift right before the new bytes go in, or they would overwrite bytes
        // still to be moved; arraycopy handles the overlap. Example: content ABCD, inserting xy at
        // 1 moves BCD to 3..5, then writes xy, giving AxyBCD and position 6.
        System.arraycopy(buffer, index, buffer, end, afterRange);
        System.arraycopy(bytes, offset, buffer, index, length);
        position += length;
        return this;
    }


    public byte getByte(int index)
    {
        // The upper bound position - 1 limits reads to content; on an empty builder no index
        // passes.
        Preconditions.checkInRange(index, 0L, position - 1, strings[1]);
        return buffer[index];
    }


    public void setByte(byte b, int index)
    {
        Preconditions.checkInRange(index, 0L, position, strings[1]);
        // Index equal to position appends through writeByte, which grows the buffer; smaller
        // indices overwrite in place.
        if (index >= position)
        {
            writeByte(b);
            return;
        }
        buffer[index] = b;
    }


    public void overwriteBytes(byte[] bytes, int offset, int length, int index)
    {
        Preconditions.checkRange(bytes, offset, length);
        Preconditions.checkInRange(index, 0L, position, strings[2]);
        // diff is how far the write reaches past current content; position 10, index 8, length 5
        // gives 3 extra bytes.
        int diff = length - (position - index);
        if (diff > 0)
        {
            ensureCapacity(diff);
        }
        System.arraycopy(bytes, offset, buffer, index, length);
        // Position never moves backward, so overwriting inside the content keeps its length.
        position = Math.max(position, index + length);
    }


    public boolean startsWith(byte[] sequence)
    {
        // Shorter content cannot match, and this also keeps getByte in range; an empty sequence
        // returns true.
        if (getPosition() < sequence.length)
        {
            return false;
        }
        for (int i = 0; i < sequence.length; i++)
        {
            if (sequence[i] != getByte(i))
            {
                return false;
            }
        }
        return true;
    }


    public boolean endsWith(byte[] sequence)
    {
        if (getPosition() < sequence.length)
        {
            return false;
        }
        // offset starts at position - sequence.length so the sequence is compared against the last
        // bytes.
        for (int i = 0, offset = getPosition() - sequence.length; i < sequence.length; i++, offset++)
        {
            if (sequence[i] != getByte(offset))
            {
                return false;
            }
        }
        return true;
    }


    public int indexOf(byte b)
    {
        // Only content is scanned; the first match wins, and -1 means absent.
        for (int i = 0; i < position; i++)
        {
            if (b == buffer[i])
            {
                return i;
            }
        }
        return -1;
    }


    public int lastIndexOf(byte b)
    {
        // Scanning backward from the last content byte returns the final occurrence.
        for (int i = position - 1; i >= 0; i--)
        {
            if (b == buffer[i])
            {
                return i;
            }
        }
        return -1;
    }


    public ByteBuilder truncate(int length)
    {
        // Accepts lengths from 0 to position - 1 and only moves position; the dropped bytes stay
        // in the array.
        Preconditions.checkInRange(length, 0L, position - 1, strings[3]);
        position = length;
        return this;
    }


    public ByteBuilder delete(int start, int length)
    {
        // Example trace: with position 10, start 2 and length 5, bytes 5..9 move down to 2..6 and
        // position becomes 10 - (5 - 2) = 7.
        Preconditions.checkInRange(start, 0L, length, strings[3]);
        Preconditions.checkInRange(length, 0L, position, strings[4]);
        System.arraycopy(buffer, length, buffer, start, position - length);
        position -= length - start;
        return this;
    }


    public ByteBuilder reverse()
    {
        int start = 0;
        int end = position - 1;
        // Swaps pairs from both ends of the content until the indexes meet; empty or one-byte
        // content is left unchanged.
        while (start < end)
        {
            byte temp = buffer[start];
            buffer[start] = buffer[end];
            buffer[end] = temp;
            start++;
            end--;
        }

        return this;
    }


    public void clear()
    {
        // Only the length resets; the array keeps its capacity and old bytes.
        position = 0;
    }


    public byte[] slice(int from, int to)
    {
        // Copies buffer[from, to) into a new array; to less than from gives a negative size and
        // NegativeArraySizeException.
        byte[] data = new byte[to - from];
        System.arraycopy(buffer, from, data, 0, data.length);
        return data;
    }


    public byte[] toByteArray()
    {
        // A fresh copy of exactly the content, so later writes do not affect it.
        return slice(0, position);
    }


    public String decode(int offset, int length, String charset)
    {
        return CharsetCodec.decode(buffer, offset, length, charset);
    }


    public String decode(int offset, String charset)
    {
        // Decodes from offset through the end of the content.
        return decode(offset, getPosition() - offset, charset);
    }


    public String decode(String charset)
    {
        return decode(0, getPosition(), charset);
    }


    private byte[] buffer;
    private int position;
    /**
     * Filled once at class initialisation; the entries serve as the Preconditions messages for
     * setPosition, the index checks, overwriteBytes, truncate and delete.
     */
    private static final String[] strings = decodeStrings();

    private static String[] decodeStrings()
    {
        String[] strings = new String[5];
        String string = "".intern();
        char[] chars = string.toCharArray();
        // Each character is XORed with a key chosen by its index modulo 5, cycling through five
        // values, and the result is interned.
        for (int m = 0, j = (chars).length; m < j; ++m)
        {
            int c = 26;
            switch (m % 5)
            {
                case 0:
                    c = 24;
                    break;
                case 1:
                    c = 127;
                    break;
                case 2:
                    c = 37;
                    break;
                case 3:
                    c = 124;
                    break;
                case 4:
                    c = 26;
                    break;
            }
            chars[m] = (char) (chars[m] ^ c);
        }
        strings[0] = new String(chars).intern();

        string = "".intern();
        chars = string.toCharArray();
        for (int m = 0, j = (chars).length; m < j; ++m)
        {
            int c = 26;
            switch (m % 5)
            {
                case 0:
                    c = 24;
                    break;
                case 1:
                    c = 127;
                    break;
                case 2:
                    c = 37;
                    break;
                case 3:
                    c = 124;
                    break;
                case 4:
                    c = 26;
                    break;
            }
            chars[m] = (char) (chars[m] ^ c);
        }
        strings[1] = new String(chars).intern();

        string = "".intern();
        chars = string.toCharArray();
        for (int m = 0, j = (chars).length; m < j; ++m)
        {
            int c = 26;
            switch (m % 5)
            {
                case 0:
                    c = 24;
                    break;
                case 1:
                    c = 127;
                    break;
                case 2:
                    c = 37;
                    break;
                case 3:
                    c = 124;
                    break;
                case 4:
                    c = 26;
                    break;
            }
            chars[m] = (char) (chars[m] ^ c);
        }
        strings[2] = new String(chars).intern();

        string = "".intern();
        chars = string.toCharArray();
        for (int m = 0, j = (chars).length; m < j; ++m)
        {
            int c = 26;
            switch (m % 5)
            {
                case 0:
                    c = 24;
                    break;
                case 1:
                    c = 127;
                    break;
                case 2:
                    c = 37;
                    break;
                case 3:
                    c = 124;
                    break;
                case 4:
                    c = 26;
                    break;
            }
            chars[m] = (char) (chars[m] ^ c);
        }
        strings[3] = new String(chars).intern();

        string = "".intern();
        chars = string.toCharArray();
        for (int m = 0, j = (chars).length; m < j; ++m)
        {
            int c = 26;
            switch (m % 5)
            {
                case 0:
                    c = 24;
                    break;
                case 1:
                    c = 127;
                    break;
                case 2:
                    c = 37;
                    break;
                case 3:
                    c = 124;
                    break;
                case 4:
                    c = 26;
                    break;
            }
            chars[m] = (char) (chars[m] ^ c);
        }
        strings[4] = new String(chars).intern();
        return strings;
    }
}
