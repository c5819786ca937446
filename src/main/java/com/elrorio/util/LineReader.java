package com.elrorio.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads lines from a stream one byte at a time, so that nothing after the
 * line is taken from the stream.
 */
public class LineReader
{
    /**
     * Constructs a new instance.
     *
     * @param in the stream to read lines from
     */
    public LineReader(InputStream in)
    {
        this.in = in;
    }


    /**
     * Reads the next line, ended by LF or CRLF.
     *
     * @return the line without its end, or null if the stream has ended
     * @throws IOException if an error occurs reading the stream
     */
    public String readLine() throws IOException
    {
        // Only LF ends a line. A CR before it is stripped below, so LF and CRLF endings give the
        // same text.
        byte[] line = Flags.readUntil(in, LF, false);
        if (line == null)
        {
            return null;
        }
        int length = line.length;
        if (length > 0 && line[length - 1] == '\r')
        {
            length--;
        }
        // Decodes with the platform default charset.
        return new String(line, 0, length);
    }


    private static final byte[] LF = {(byte) '\n'};
    private InputStream in;
}
