package com.elrorio.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Splits a {@link ByteStringBuilder} at delimiters, as String.split does: a
 * leading empty token is returned, an empty token after the last delimiter is
 * not.
 */
public class ByteTokenizer implements Enumeration
{
    /**
     * Constructs a tokenizer that splits at any single byte of the delimiters.
     *
     * @param source     bytes to split
     * @param delimiters delimiter bytes
     */
    public ByteTokenizer(ByteStringBuilder source, byte[] delimiters)
    {
        this(source, delimiters, false, false);
    }


    /**
     * @param source     bytes to split
     * @param delimiters delimiter bytes
     * @param sequence   if true, the delimiters are one byte sequence;
     *                   otherwise each byte of them is a delimiter
     */
    public ByteTokenizer(ByteStringBuilder source, byte[] delimiters, boolean sequence)
    {
        this(source, delimiters, sequence, false);
    }


    /**
     * @param source           bytes to split
     * @param delimiters       delimiter bytes
     * @param sequence         if true, the delimiters are one byte sequence;
     *                         otherwise each byte of them is a delimiter
     * @param returnDelimiters if true, each delimiter found is returned as a token too
     */
    public ByteTokenizer(ByteStringBuilder source, byte[] delimiters, boolean sequence, boolean returnDelimiters)
    {
        this.source = source;
        this.delimiters = delimiters;
        this.sequence = sequence;
        this.returnDelimiters = returnDelimiters;
    }


    public boolean hasMoreElements()
    {
        // Position 0 makes an empty source yield one empty token, as String.split does. A pending
        // delimiter token also counts as a further element.
        return delimiter != null || (position < source.length() || position == 0);
    }


    public Object nextElement()
    {
        return nextToken();
    }


    public ByteStringBuilder nextToken()
    {
        if (!hasMoreElements())
        {
            throw new NoSuchElementException();
        }
        // A delimiter found by the previous call is returned before the next text token.
        if (delimiter != null)
        {
            ByteStringBuilder token = delimiter;
            delimiter = null;
            return token;
        }
        int start = position;
        int end = -1;
        int length = 0;
        if (sequence)
        {
            end = source.indexOf(delimiters, start);
            length = delimiters.length;
        }
        else
        {
            // Picks the earliest match among the delimiter bytes. With no delimiter bytes nothing
            // matches, and the rest of the source is one token.
            for (int i = 0; i < delimiters.length; i++)
            {
                int index = source.indexOf(delimiters[i], start);
                if (index != -1 && (end == -1 || index < end))
                {
                    end = index;
                    length = 1;
                }
            }
        }
        if (end == -1)
        {
            end = source.length();
            // Moves past the end, so this is the last token. Example: "a,b" split at ',' gives
            // "a", then "b" with position at 4.
            position = end + 1;
        }
        else
        {
            // Skips the whole delimiter: its full length for a sequence, 1 for a single byte.
            position = end + length;
            if (returnDelimiters)
            {
                // Held for the next call, so the delimiter comes right after the token before it.
                delimiter = source.slice(end, position);
            }
        }
        return source.slice(start, end);
    }


    private ByteStringBuilder source;
    private byte[] delimiters;
    private boolean sequence;
    private boolean returnDelimiters;
    private int position;
    private ByteStringBuilder delimiter;
}
