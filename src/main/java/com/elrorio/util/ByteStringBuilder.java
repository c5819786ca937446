package com.elrorio.util;

import java.io.UnsupportedEncodingException;

/**
 * StringBuilder-like class that handles binary data
 */
public class ByteStringBuilder
{
    /**
     * Constructs a new instance.
     *
     * @param size the size
     */
    public ByteStringBuilder(int size)
    {
        buffer = new byte[size];
        count = 0;
    }

    public ByteStringBuilder()
    {
        this(DEFAULT_SIZE);
    }


    /**
     * Constructs an instance backed by the given bytes
     *
     * @param bytes initial content
     */
    public ByteStringBuilder(byte[] bytes)
    {
        buffer = bytes;
        count += bytes.length;
    }


    /**
     * Appends buffer from another ByteStringBuilder instance
     *
     * @param buffer buffer to append
     */
    public void append(ByteStringBuilder buffer)
    {
        append(buffer.toByteArray());
    }


    /**
     * Appends bytes to buffer
     *
     * @param bytes       byte array to append
     * @param startOffset start offset of byte array
     * @param bytesToCopy no of bytes to be appended in buffer
     */
    public void append(byte[] bytes, int startOffset, int bytesToCopy)
    {
        if (bytes != null)
        {
            ensureCapacity(count + bytesToCopy);
            for (int i = 0; i < bytesToCopy; i++)
            {
                buffer[count++] = bytes[startOffset + i];
            }
        }
    }


    /**
     * Appends bytes to buffer
     *
     * @param bytes byte array to append
     */
    public void append(byte[] bytes)
    {
        if (bytes != null)
        {
            append(bytes, 0, bytes.length);
        }
    }


    /**
     * Appends a byte to buffer
     *
     * @param b byte to append
     */
    public void append(byte b)
    {
        append(new byte[]{b}, 0, 1);
    }


    /**
     * Appends string to buffer
     *
     * @param s       string to append
     * @param charset string encoding
     *
     * @throws UnsupportedEncodingException if charset not supported
     */
    public void append(String s, String charset) throws UnsupportedEncodingException
    {
        if (s == null)
        {
            return;
        }
        byte[] bytes;
        if (charset != null)
        {
            bytes = s.getBytes(charset);
        }
        else
        {
            bytes = s.getBytes();
        }
        append(bytes);
    }


    /**
     * Appends char array to buffer
     *
     * @param chars char array to append
     */
    public void append(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            append(chars[i]);
        }
    }


    /**
     * Appends char to buffer
     *
     * @param c char to append
     */
    public void append(char c)
    {
        append((byte) c);
    }


    private void ensureCapacity(int minCapacity)
    {
        if (minCapacity > buffer.length)
        {
            int newCapacity = (int) (minCapacity * 1.1);
            byte[] newBuffer = new byte[newCapacity];
            System.arraycopy(buffer, 0, newBuffer, 0, count);
            buffer = newBuffer;
        }
    }


    public byte[] toByteArray()
    {
        byte[] buffer = new byte[count];
        System.arraycopy(this.buffer, 0, buffer, 0, count);
        return buffer;
    }


    @Override
    public String toString()
    {
        return new String(buffer, 0, count);
    }


    public String toString(String charset) throws UnsupportedEncodingException
    {
        return new String(buffer, 0, count, charset);
    }


    public int length()
    {
        return count;
    }


    public ByteStringBuilder slice(int start, int end)
    {
        int length = end - start;
        try
        {
            byte[] buffer = new byte[length];
            System.arraycopy(this.buffer, start, buffer, 0, length);
            return new ByteStringBuilder(buffer);
        }
        catch (Exception e)
        {
            return new ByteStringBuilder();
        }
    }


    public ByteStringBuilder suffix(int start)
    {
        return slice(start, count);
    }


    public int indexOf(byte b, int start)
    {
        return indexOf(new byte[]{b}, start);
    }


    public int indexOf(byte b)
    {
        return indexOf(b, 0);
    }


    public synchronized int indexOf(byte[] pattern, int startOffset)
    {
        int index = -1;
        for (int i = startOffset, j = 0; i < count; i++)
        {
            if (pattern[j] == buffer[i])
            {
                j++;
            }
            else
            {
                // mismatch: restart the match one byte after where it began
                if (j != 0)
                {
                    i -= j - 1;
                    j = 0;
                }
                if (pattern[j] == buffer[i])
                {
                    j++;
                }
            }
            if (j == pattern.length)
            {
                index = (i - pattern.length) + 1;
                break;
            }
        }

        return index;
    }


    public int indexOf(byte[] pattern)
    {
        return indexOf(pattern, 0);
    }


    public int indexOf(String pattern, String charset, int start) throws UnsupportedEncodingException
    {
        return indexOf(pattern.getBytes(charset), start);
    }


    /**
     * Checks the content against the given bytes.
     *
     * @param pattern    bytes to look for
     * @param sequence   if true, the whole pattern must occur as a sequence;
     *                   otherwise any single byte of it is enough
     */
    public boolean containsAny(byte[] pattern, boolean sequence)
    {
        if (sequence)
        {
            return indexOf(pattern) != -1;
        }
        for (int i = 0; i < pattern.length; i++)
        {
            if (indexOf(pattern[i]) != -1)
            {
                return true;
            }
        }
        return false;
    }


    public boolean containsAny(byte[] pattern)
    {
        return containsAny(pattern, false);
    }


    public int indexOf(String pattern, String charset) throws UnsupportedEncodingException
    {
        return indexOf(pattern, charset, 0);
    }


    public boolean startsWith(String pattern, String charset) throws UnsupportedEncodingException
    {
        return toString(charset).startsWith(pattern);
    }


    public boolean endsWith(String pattern, String charset) throws UnsupportedEncodingException
    {
        return toString(charset).endsWith(pattern);
    }


    public boolean contentEquals(String str, String charset) throws UnsupportedEncodingException
    {
        return toString(charset).equals(str);
    }


    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof ByteStringBuilder)
        {
            byte[] sbArr = ((ByteStringBuilder) obj).toByteArray();
            byte[] buffArr = toByteArray();
            boolean equal = true;
            if (sbArr.length != buffArr.length)
            {
                return false;
            }
            for (int i = 0; i < sbArr.length; i++)
            {
                byte b1 = sbArr[i];
                byte b2 = buffArr[i];
                if (b1 != b2)
                {
                    equal = false;
                    break;
                }
            }
            return equal;
        }
        else
        {
            return false;
        }
    }


    private final static int DEFAULT_SIZE = 8096;
    private byte[] buffer;
    private int count;
}
