/*
 * Lets callers read and write a server file handle like a local random-access file. The
 * constructor opens the handle through the file's client. Each read or write then sends requests
 * of at most BLOCK_SIZE bytes at the current position and moves the position on by the bytes
 * moved. seek changes only the local position, so nothing is sent until the next read or write.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.filesystem.AccessMode;
import com.elrorio.inet.filesystem.OpenMode;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.util.Preconditions;

import java.util.Arrays;

/**
 * An open remote file, read and written at a position that moves with each
 * read and write, and that can be set to go on from an offset.
 */
public class SftpRandomAccessFile {

    /**
     * Largest number of bytes in one read or write request: longer writes are split into blocks,
     * and longer reads are cut to this size.
     */
    private static final int BLOCK_SIZE = 32768;

    protected SftpFile file;
    private final byte[] handle;
    private final SftpClient client;
    private long position;

    /**
     * Runs inside the this(...) call, before any field is set, so a null argument fails before any
     * request goes out; the file is opened with empty attributes.
     */
    private static byte[] openHandle(SftpFile file, OpenMode mode, AccessMode access) throws SftpException {
        Preconditions.checkNotNull(file);
        Preconditions.checkNotNull(mode);
        Preconditions.checkNotNull(access);
        return ((SftpClient) file.getFileSystem()).open(file.getPath(), mode, access, new SftpFileAttributes());
    }

    public SftpRandomAccessFile(SftpFile file, OpenMode mode, AccessMode access) throws SftpException {
        this(openHandle(file, mode, access), (SftpClient) file.getFileSystem());
        this.file = file;
    }

    /**
     * Takes a handle that is already open, so file stays null.
     */
    protected SftpRandomAccessFile(byte[] handle, SftpClient client) {
        this.handle = handle;
        this.client = client;
    }

    public long getFilePointer() {
        return position;
    }

    public void seek(long position) {
        this.position = position;
    }

    public long length() throws SftpException {
        return client.fstat(handle).getSize();
    }

    /**
     * @return the number of bytes read, or -1 at the end of the file
     */
    public int read(byte[] buffer, int offset, int length) throws SftpException {
        // A call asking for 100000 bytes requests only 32768, so a caller wanting more must call
        // read again.
        byte[] data = client.read(handle, position, Math.min(length, BLOCK_SIZE));
        if (data == null) {
            return -1;
        }
        // Copies as many bytes as the server returned, which may be fewer than were asked for.
        System.arraycopy(data, 0, buffer, offset, data.length);
        position += data.length;
        return data.length;
    }

    public void write(byte[] buffer, int offset, int length) throws SftpException {
        // Example: 70000 bytes from offset 0 go out as blocks of 32768, 32768 and 4464, each at
        // the position left by the one before; a length of zero sends nothing.
        for (int end = offset + length; offset < end; offset += BLOCK_SIZE) {
            byte[] block = Arrays.copyOfRange(buffer, offset, Math.min(end, offset + BLOCK_SIZE));
            client.write(handle, position, block);
            position += block.length;
        }
    }

    public void close() throws SftpException {
        client.close(handle);
    }
}
