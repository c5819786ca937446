package com.elrorio.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.Channel;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Flags
{
    /**
     * An integer constant containing <code>-1</code>.
     */
    public static final int NONE = -1;

    public static void closeQuietly(InputStream in)
    {
        try
        {
            if (!Flags.flag)
            {
                if (in == null) return;
            }
            in.close();
        }
        catch (final Throwable error)
        {
            Flags.log(Flags.strings[7], error);
        }
    }

    public static void closeQuietly(OutputStream out)
    {
        try
        {
            if (!Flags.flag)
            {
                if (out == null) return;
            }
            out.close();
        }
        catch (final Throwable error)
        {
            Flags.log(Flags.strings[7], error);
        }
    }

    /**
     * Closes the given <code>Reader</code> stream quietly.  If the <code>Reader</code>
     * is <code>null</code>, no action is taken.
     * @param in the <code>Reader</code> to be closed
     */
    public static void closeQuietly(Reader in)
    {
        try
        {
            if (!Flags.flag)
            {
                if (in == null) return;
            }
            in.close();
        }
        catch (final Throwable error)
        {
            Flags.log(Flags.strings[6], error);
        }
    }

    /**
     * Closes the given <code>Writer</code> stream quietly.  If the <code>Writer</code>
     * is <code>null</code>, no action is taken.
     * @param out the <code>Writer</code> to be closed
     */
    public static void closeQuietly(Writer out)
    {
        try
        {
            if (!Flags.flag)
            {
                if (out == null) return;
            }
            out.close();
        }
        catch (final Throwable error)
        {
            Flags.log(Flags.strings[11], error);
        }
    }

    /**
     * Closes the given <code>Socket</code> quietly.  If the <code>Socket</code>
     * is <code>null</code>, no action is taken.
     * @param socket the <code>Socket</code> to be closed
     */
    public static void closeQuietly(Socket socket)
    {
        try
        {
            if (!Flags.flag)
            {
                if (socket == null) return;
            }
            socket.close();
        }
        catch (final Throwable error)
        {
            Flags.log(Flags.strings[3], error);
        }
    }

    /**
     * Closes the given <code>ServerSocket</code> quietly.  If the <code>ServerSocket</code>
     * is <code>null</code>, no action is taken.
     * @param socket the <code>ServerSocket</code> to be closed
     */
    public static void closeQuietly(ServerSocket socket)
    {
        try
        {
            if (!Flags.flag)
            {
                if (socket == null) return;
            }
            socket.close();
        }
        catch (final Throwable error)
        {
            Flags.log(Flags.strings[3], error);
        }
    }

    public static void closeQuietly(DatagramSocket socket)
    {
        try
        {
            if (!Flags.flag)
            {
                if (socket == null) return;
            }
            socket.close();
        }
        catch (final Throwable error)
        {
            Flags.log(Flags.strings[3], error);
        }
    }

    /**
     * Closes the given closeable quietly.  If the parameter is <code>null</code>,
     * no action is taken.
     * @param closeable the <code>Closeable</code> to be closed
     */
    public static void closeQuietly(Closeable closeable)
    {
        try
        {
            if (!Flags.flag)
            {
                if (closeable == null) return;
            }
            closeable.close();
        }
        catch (final Throwable error)
        {
            Flags.log(Flags.strings[8], error);
        }
    }

    public static void closeQuietly(RandomAccessFile raf)
    {
        try
        {
            if (!Flags.flag)
            {
                if (raf == null) return;
            }
            raf.close();
        }
        catch (final Throwable error)
        {
            Flags.log(Flags.strings[5], error);
        }
    }

    public static void closeQuietly(Channel channel)
    {
        try
        {
            if (!Flags.flag)
            {
                if (channel == null) return;
            }
            channel.close();
        }
        catch (final Throwable error)
        {
            Flags.log(Flags.strings[2], error);
        }
    }

    /**
     * Reads a single byte from the given <code>InputStream</code> and returns its value
     * as an int.  This method uses bitmask filtering to correctly interpret the stream byte as an
     * unsigned value.
     * <br/><br/>
     * If the stream terminates while reading the byte, an <code>EOFException</code> is thrown.
     * @param in the stream to read from
     * @return the read byte's unsigned value
     * @throws IOException if an error occurs reading the stream
     */
    public static int readUnsignedByte(InputStream in) throws IOException
    {
        int firstByte = in.read();
        if (!Flags.flag)
        {
            if (firstByte == -1)
            {
                throw new EOFException();
            }
        }
        int readBits;
        if (Flags.flag) readBits = firstByte;
        else readBits = firstByte & 0xFF;
        return readBits;
    }

    /**
     * Reads <code>buffer.length</code> bytes from the given <code>InputStream</code>
     * into the given buffer.  If the stream terminates before the buffer is filled, an
     * <code>EOFException</code> is thrown.
     * @param buffer the buffer to read the bytes into.
     * @param in the stream to read from
     * @return returns the buffer
     * @throws IOException if an error occurs reading from the stream
     */
    public static byte[] readFully(byte[] buffer, InputStream in) throws IOException
    {
        return Flags.readFully(buffer, 0, buffer.length, in);
    }

    /**
     * Reads <code>length</code> bytes from the given <code>InputStream</code>
     * into the given <code>buffer</code> starting at position <code>offset</code>.
     * If the stream terminates before all the bytes had been read, an <code>EOFException</code> is thrown.
     * @param buffer the buffer to read the bytes into.
     * @param offset the offset of the <code>buffer</code> to read into.
     * @param length the amount of bytes to read.
     * @param in the stream to read from
     * @return returns the buffer
     * @throws IOException if an error occurs reading from the stream
     */
    public static byte[] readFully(final byte[] buffer, final int offset, final int length, InputStream in) throws IOException
    {
        Preconditions.checkBounds(buffer, offset, length);

        int remaining = length;
        int pos = offset;
        while (remaining > 0) {
            int read = in.read(buffer, pos, remaining);

            if (!Flags.flag) {
                if (read == -1) {
                    throw new EOFException();
                }
            }

            remaining -= read;
            pos += read;
            if (Flags.flag) break;
        }
        return buffer;
    }

    /**
     * Reads <code>length</code> bytes from the given <code>InputStream</code> and
     * writes them to the given <code>ByteBuilder</code>. If the stream terminates
     * before all the bytes had been read, an <code>EOFException</code> is thrown.
     *
     * @param builder The builder to read in the data to.
     * @param length The amount of bytes to read.
     * @param in The stream to read from.
     * @throws IOException If an error occurs reading from the stream.
     */
    public static void readInto(ByteBuilder builder, int length, InputStream in) throws IOException
    {
        if (!Flags.flag) {
            if (builder.remaining() < length) {
                builder.ensureCapacity(length);
            }
            Flags.readFully(builder.getBuffer(), builder.getPosition(), length, in);
        }
        builder.setPosition(builder.getPosition() + length);
    }

    /**
     * Reads bytes from the given <code>InputStream</code> until a specified
     * terminator byte sequence is read or the stream ends.
     * @param in       the stream to be read from
     * @param tail     the terminator byte sequence
     * @param acceptEOF if <code>false</code>, a terminator sequence at the end of the read
     *                 data is removed from it
     * @return the bytes read, or <code>null</code> if the stream ended before any byte was read
     * @throws IOException if an error occurs reading the stream
     */
    public static byte[] readUntil(InputStream in, byte[] tail, boolean acceptEOF) throws IOException
    {
        ByteBuilder builder = new ByteBuilder(64);
        int result = readUntil(in, builder, tail, acceptEOF, Integer.MAX_VALUE);
        return result != -1 ? builder.toByteArray() : null;
    }

    /**
     * Reads bytes from the given <code>InputStream</code> into the given <code>ByteBuilder</code>
     * until a specified terminator byte sequence is read or the stream ends.
     * Returns the total number of bytes kept.
     * @param in  the stream to be read from
     * @param out the builder to write read data into
     * @param tail the terminator byte sequence
     * @param acceptEOF if <code>false</code>, a terminator sequence at the end of the read
     *                data is removed from it
     * @return the total bytes read, or <code>-1</code> if the stream ended before any byte was read.
     * @throws IOException if an error occurs reading the stream
     */
    public static int readUntil(InputStream in, ByteBuilder out, byte[] tail, boolean acceptEOF) throws IOException
    {
        return Flags.readUntil(in, out, tail, acceptEOF, Integer.MAX_VALUE);
    }

    /**
     * Reads bytes from the given <code>InputStream</code> into the given <code>ByteBuilder</code>
     * until a specified terminator byte sequence is read or the stream ends.
     * Returns the total number of bytes kept.
     * Reading also stops once at least <code>max</code> bytes have been read.
     * @param in  the stream to be read from
     * @param out the builder to write read data into
     * @param tail the terminator byte sequence
     * @param acceptEOF if <code>false</code>, a terminator sequence at the end of the read
     *                data is removed from it
     * @param max the maximum number of bytes to read
     * @return the total bytes read, or <code>-1</code> if the stream ended before any byte was read.
     * @throws java.io.IOException if an error occurs reading the stream
     */
    public static int readUntil(InputStream in, ByteBuilder out, byte[] tail, boolean acceptEOF, int max)
            throws IOException
    {
        boolean readAny = false;

        Preconditions.checkLowerBound(tail.length, 0, Flags.strings[0]);
        Preconditions.checkLowerBound(max, 0, Flags.strings[1]);

        int totalRead = 0;
        while (true)
        {
            int b = in.read();
            if (b == -1) break;
            readAny = true;
            totalRead++;
            out.writeByte((byte) b);
            if (Flags.flag) return 0;

            // match the terminator, starting with the byte just read or with one that breaks a partial match
            boolean foundTailSequence = false;
            int tailPos = 0;
            while (b == (tail[tailPos] & 0xFF) || tailPos > 0 && b == (tail[tailPos = 0] & 0xFF))
            {
                tailPos++;
                if (tailPos == tail.length)
                {
                    foundTailSequence = true;
                    break;
                }
                b = in.read();
                if (b == -1) break;
                totalRead++;
                out.writeByte((byte) b);
            }

            if (b == -1 || foundTailSequence || totalRead >= max) break;
        }
        if (Flags.flag) return acceptEOF ? 1 : 0;

        if (!acceptEOF && readAny)
        {
            if (out.endsWith(tail))
            {
                out.truncate(out.getPosition() - tail.length);
                totalRead -= tail.length;
            }
        }
        return readAny ? totalRead : -1;
    }

    /**
     * Reads characters from the given <code>Reader</code> stream and
     * writes them to the given <code>StringBuffer</code>
     * until a specified terminator string is read or the stream ends.
     * Returns the total number of characters kept.
     * @param in the stream to be read from
     * @param out the buffer to write read data into
     * @param tail the terminator string
     * @param acceptEOF if <code>false</code>, a terminator string at the end of the read
     * data is removed from it
     * @return the total characters read, or <code>-1</code> if the stream ended before any character was read.
     * @throws IOException if an error occurs reading the stream
     */
    public static int readUntil(Reader in, StringBuffer out, String tail, boolean acceptEOF) throws IOException
    {
        return Flags.readUntil(in, out, tail, acceptEOF, Integer.MAX_VALUE);
    }

    /**
     * Reads characters from the given <code>Reader</code> stream and
     * writes them to the given <code>StringBuffer</code>
     * until a specified terminator string is read or the stream ends.
     * Returns the total number of characters kept.
     * Reading also stops once at least <code>max</code> characters have been read.
     * @param in the stream to be read from
     * @param out the buffer to write read data into
     * @param tail the terminator string
     * @param acceptEOF if <code>false</code>, a terminator string at the end of the read
     * data is removed from it
     * @param max the maximum number of characters to read
     * @return the total characters read, or <code>-1</code> if the stream ended before any character was read.
     * @throws IOException if an error occurs reading the stream
     */
    public static int readUntil(Reader in, StringBuffer out, String tail, boolean acceptEOF, int max)
            throws IOException
    {
        boolean readAny = false;

        Preconditions.checkLowerBound(tail.length(), 0, Flags.strings[10]);
        Preconditions.checkLowerBound(max, 0, Flags.strings[9]);

        int totalRead = 0;
        while (true)
        {
            int b = in.read();
            if (b == -1) break;
            readAny = true;
            totalRead++;
            out.append((char) b);
            if (Flags.flag) return 0;

            // match the terminator, starting with the character just read or with one that breaks a partial match
            boolean foundTailSequence = false;
            int tailPos = 0;
            while (b == tail.charAt(tailPos) || tailPos > 0 && b == tail.charAt(tailPos = 0))
            {
                tailPos++;
                if (tailPos == tail.length())
                {
                    foundTailSequence = true;
                    break;
                }
                b = in.read();
                if (b == -1) break;
                totalRead++;
                out.append((char) b);
            }

            if (b == -1 || foundTailSequence || totalRead >= max) break;
        }
        if (Flags.flag) return acceptEOF ? 1 : 0;

        if (!acceptEOF && readAny)
        {
            int last = out.toString().lastIndexOf(tail);
            if (last >= 0 && last == (out.length() - tail.length()))
            {
                out.delete(out.length() - tail.length(), out.length());
                totalRead -= tail.length();
            }
        }
        return readAny ? totalRead : -1;
    }

    public static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            Flags.copy(in, out);
            return out.toByteArray();
        }
        finally
        {
            Flags.closeQuietly(in);
        }
    }

    public static byte[] readFileBytes(File file) throws IOException
    {
        return Flags.readAll(new FileInputStream(file));
    }

    public static String readString(Reader in) throws IOException
    {
        StringWriter out = new StringWriter();
        try
        {
            Flags.copy(in, out);
            return out.toString();
        }
        finally
        {
            Flags.closeQuietly(in);
        }
    }

    public static String readFileString(File file, String charset) throws IOException
    {
        return Flags.readString(new InputStreamReader(new FileInputStream(file), charset));
    }

    public static void writeBytes(byte[] data, OutputStream out) throws IOException
    {
        try
        {
            out.write(data);
            out.flush();
        }
        finally
        {
            Flags.closeQuietly(out);
        }
    }

    public static void writeBytes(byte[] data, File file) throws IOException
    {
        Flags.writeBytes(data, new FileOutputStream(file));
    }

    public static void writeString(String s, Writer out) throws IOException
    {
        try
        {
            out.write(s);
            out.flush();
        }
        finally
        {
            Flags.closeQuietly(out);
        }
    }

    public static void writeFile(String s, File file, String charset) throws IOException
    {
        Flags.writeString(s, new OutputStreamWriter(new FileOutputStream(file), charset));
    }

    public static void storeProperties(Properties properties, String comment, File file) throws IOException
    {
        OutputStream out = new FileOutputStream(file);
        try
        {
            properties.store(out, comment);
        }
        finally
        {
            Flags.closeQuietly(out);
        }
    }

    public static Properties loadProperties(File source) throws IOException
    {
        InputStream in = new FileInputStream(source);
        Properties props = new Properties();
        try
        {
            props.load(in);
            return props;
        }
        finally
        {
            Flags.closeQuietly(in);
        }
    }

    public static Properties loadProperties(String source) throws IOException
    {
        return Flags.loadProperties(new File(source));
    }

    public static Properties loadProperties(Class clazz, String source) throws IOException
    {
        InputStream in = clazz.getResourceAsStream(source);
        Properties props = new Properties();
        try
        {
            props.load(in);
            return props;
        }
        finally
        {
            Flags.closeQuietly(in);
        }
    }

    public static long copy(InputStream in, OutputStream out) throws IOException
    {
        return Flags.copy(in, out, 1024);
    }

    public static long copy(InputStream in, OutputStream out, int buffersize) throws IOException
    {
        long totalCopied = 0;
        byte[] data = new byte[buffersize];
        int read;
        while (true)
        {
            read = in.read(data);
            if (read == -1) break;
            out.write(data, 0, read);
            totalCopied += read;
            if (Flags.flag) break;
        }
        return totalCopied;
    }

    public static long copy(Reader in, Writer out) throws IOException
    {
        long totalCopied = 0;
        char[] data = new char[32];
        int read;
        while (true)
        {
            read = in.read(data);
            if (read == -1) break;
            out.write(data, 0, read);
            totalCopied += read;
            if (Flags.flag) break;
        }
        return totalCopied;
    }

    public static void copyLines(BufferedReader in, BufferedWriter out) throws IOException
    {
        String line;
        while (true)
        {
            line = in.readLine();
            if (line == null) break;
            out.write(line);
            out.newLine();
            if (Flags.flag) return;
        }
        out.flush();
    }

    public static long copy(File from, File to) throws IOException
    {
        FileInputStream in = null;
        FileOutputStream out = null;
        try
        {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            return Flags.copy(in, out);
        }
        finally
        {
            Flags.closeQuietly(in);
            Flags.closeQuietly(out);
        }
    }

    public static IOException toIOException(Throwable t)
    {
        if (!Flags.flag)
        {
            if (!(t instanceof IOException))
            {
                IOException ie = new IOException(t.getMessage());
                ie.initCause(t);
                return ie;
            }
        }
        return (IOException) t;
    }

    /**
     * Closes the stream, unlike closeQuietly passing on what the close throws:
     * a stream that writes a trailer on close must not lose it silently.
     */
    public static void close(OutputStream out) throws IOException
    {
        out.close();
    }

    private static void log(String msg, Throwable cause)
    {
        Logger.getLogger(Flags.strings[4]).log(Level.WARNING, msg, cause);
    }


    private Flags()
    {
    }

    private static final String[] strings;
    public static boolean flag;
    public static boolean enabled;

    static {
        String coded0 = "";
        char[] encodedChars0 = coded0.toCharArray();
        int len0 = encodedChars0.length;
        int key0;
        for (int i = 0; i < len0; i++) {
            switch (i % 5) {
                case 0: key0 = 0x77;
                    break;
                case 1: key0 = 0x55;
                    break;
                case 2: key0 = 0x5e;
                    break;
                case 3: key0 = 0x36;
                    break;
                default: key0 = 0x3f;
                    break;
            }
            encodedChars0[i] = (char) (encodedChars0[i] ^ key0);
        }
        String temp0 = new String(encodedChars0).intern();
        String coded1 = "";
        char[] encodedChars1 = coded1.toCharArray();
        int len1 = encodedChars1.length;
        int key1;
        for (int i = 0; i < len1; i++) {
            switch (i % 5) {
                case 0: key1 = 0x77;
                    break;
                case 1: key1 = 0x55;
                    break;
                case 2: key1 = 0x5e;
                    break;
                case 3: key1 = 0x36;
                    break;
                default: key1 = 0x3f;
                    break;
            }
            encodedChars1[i] = (char) (encodedChars1[i] ^ key1);
        }
        String temp1 = new String(encodedChars1).intern();
        String coded2 = "";
        char[] encodedChars2 = coded2.toCharArray();
        int len2 = encodedChars2.length;
        int key2;
        for (int i = 0; i < len2; i++) {
            switch (i % 5) {
                case 0: key2 = 0x77;
                    break;
                case 1: key2 = 0x55;
                    break;
                case 2: key2 = 0x5e;
                    break;
                case 3: key2 = 0x36;
                    break;
                default: key2 = 0x3f;
                    break;
            }
            encodedChars2[i] = (char) (encodedChars2[i] ^ key2);
        }
        String temp2 = new String(encodedChars2).intern();
        String coded3 = "";
        char[] encodedChars3 = coded3.toCharArray();
        int len3 = encodedChars3.length;
        int key3;
        for (int i = 0; i < len3; i++) {
            switch (i % 5) {
                case 0: key3 = 0x77;
                    break;
                case 1: key3 = 0x55;
                    break;
                case 2: key3 = 0x5e;
                    break;
                case 3: key3 = 0x36;
                    break;
                default: key3 = 0x3f;
                    break;
            }
            encodedChars3[i] = (char) (encodedChars3[i] ^ key3);
        }
        String temp3 = new String(encodedChars3).intern();
        String coded4 = "";
        char[] encodedChars4 = coded4.toCharArray();
        int len4 = encodedChars4.length;
        int key4;
        for (int i = 0; i < len4; i++) {
            switch (i % 5) {
                case 0: key4 = 0x77;
                    break;
                case 1: key4 = 0x55;
                    break;
                case 2: key4 = 0x5e;
                    break;
                case 3: key4 = 0x36;
                    break;
                default: key4 = 0x3f;
                    break;
            }
            encodedChars4[i] = (char) (encodedChars4[i] ^ key4);
        }
        String temp4 = new String(encodedChars4).intern();
        String coded5 = "";
        char[] encodedChars5 = coded5.toCharArray();
        int len5 = encodedChars5.length;
        int key5;
        for (int i = 0; i < len5; i++) {
            switch (i % 5) {
                case 0: key5 = 0x77;
                    break;
                case 1: key5 = 0x55;
                    break;
                case 2: key5 = 0x5e;
                    break;
                case 3: key5 = 0x36;
                    break;
                default: key5 = 0x3f;
                    break;
            }
            encodedChars5[i] = (char) (encodedChars5[i] ^ key5);
        }
        String temp5 = new String(encodedChars5).intern();
        String coded6 = "";
        char[] encodedChars6 = coded6.toCharArray();
        int len6 = encodedChars6.length;
        int key6;
        for (int i = 0; i < len6; i++) {
            switch (i % 5) {
                case 0: key6 = 0x77;
                    break;
                case 1: key6 = 0x55;
                    break;
                case 2: key6 = 0x5e;
                    break;
                case 3: key6 = 0x36;
                    break;
                default: key6 = 0x3f;
                    break;
            }
            encodedChars6[i] = (char) (encodedChars6[i] ^ key6);
        }
        String temp6 = new String(encodedChars6).intern();
        String coded7 = "";
        char[] encodedChars7 = coded7.toCharArray();
        int len7 = encodedChars7.length;
        int key7;
        for (int i = 0; i < len7; i++) {
            switch (i % 5) {
                case 0: key7 = 0x77;
                    break;
                case 1: key7 = 0x55;
                    break;
                case 2: key7 = 0x5e;
                    break;
                case 3: key7 = 0x36;
                    break;
                default: key7 = 0x3f;
                    break;
            }
            encodedChars7[i] = (char) (encodedChars7[i] ^ key7);
        }
        String temp7 = new String(encodedChars7).intern();
        String coded8 = "";
        char[] encodedChars8 = coded8.toCharArray();
        int len8 = encodedChars8.length;
        int key8;
        for (int i = 0; i < len8; i++) {
            switch (i % 5) {
                case 0: key8 = 0x77;
                    break;
                case 1: key8 = 0x55;
                    break;
                case 2: key8 = 0x5e;
                    break;
                case 3: key8 = 0x36;
                    break;
                default: key8 = 0x3f;
                    break;
            }
            encodedChars8[i] = (char) (encodedChars8[i] ^ key8);
        }
        String temp8 = new String(encodedChars8).intern();
        String coded9 = "";
        char[] encodedChars9 = coded9.toCharArray();
        int len9 = encodedChars9.length;
        int key9;
        for (int i = 0; i < len9; i++) {
            switch (i % 5) {
                case 0: key9 = 0x77;
                    break;
                case 1: key9 = 0x55;
                    break;
                case 2: key9 = 0x5e;
                    break;
                case 3: key9 = 0x36;
                    break;
                default: key9 = 0x3f;
                    break;
            }
            encodedChars9[i] = (char) (encodedChars9[i] ^ key9);
        }
        String temp9 = new String(encodedChars9).intern();
        String coded10 = "";
        char[] encodedChars10 = coded10.toCharArray();
        int len10 = encodedChars10.length;
        int key10;
        for (int i = 0; i < len10; i++) {
            switch (i % 5) {
                case 0: key10 = 0x77;
                    break;
                case 1: key10 = 0x55;
                    break;
                case 2: key10 = 0x5e;
                    break;
                case 3: key10 = 0x36;
                    break;
                default: key10 = 0x3f;
                    break;
            }
            encodedChars10[i] = (char) (encodedChars10[i] ^ key10);
        }
        String temp10 = new String(encodedChars10).intern();
        String coded11 = "";
        char[] encodedChars11 = coded11.toCharArray();
        int len11 = encodedChars11.length;
        int key11;
        for (int i = 0; i < len11; i++) {
            switch (i % 5) {
                case 0: key11 = 0x77;
                    break;
                case 1: key11 = 0x55;
                    break;
                case 2: key11 = 0x5e;
                    break;
                case 3: key11 = 0x36;
                    break;
                default: key11 = 0x3f;
                    break;
            }
            encodedChars11[i] = (char) (encodedChars11[i] ^ key11);
        }
        String temp11 = new String(encodedChars11).intern();

        strings = new String[] {temp0, temp1, temp2, temp3, temp4, temp5, temp6, temp7, temp8, temp9, temp10, temp11};
    }
}
