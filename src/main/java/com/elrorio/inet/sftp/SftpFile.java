package com.elrorio.inet.sftp;

import com.elrorio.inet.filesystem.AccessMode;
import com.elrorio.inet.filesystem.FileSystem;
import com.elrorio.inet.filesystem.OpenMode;
import com.elrorio.inet.filesystem.RemoteFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.util.Preconditions;

/**
 * A file on an SFTP server: its path, and the attributes a listing gave for
 * it. The subclass of each protocol version makes and opens files with the
 * attributes of that version.
 */
public abstract class SftpFile implements RemoteFile {

    private final String path;
    private final SftpClient client;
    private SftpFileAttributes attributes;

    protected SftpFile(String path, SftpClient client) {
        Preconditions.checkNotNull(path);
        Preconditions.checkNotNull(client);
        this.path = path;
        this.client = client;
    }

    protected SftpFile(SftpFile parent, String child, SftpFileAttributes attributes, SftpClient client) {
        // Joins with a single '/': parent "/" and child "a" give "/a", while parent "/home" gives
        // "/home/a".
        this(parent.path.endsWith("/") ? parent.path + child : parent.path + '/' + child, client);
        this.attributes = attributes;
    }

    public FileSystem getFileSystem() {
        return client;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        // Returns the text after the last '/': "/home/a" gives "a", and a path with no '/' is
        // returned whole.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The attributes from the listing that gave the file, else those of a
     * stat request.
     */
    public SftpFileAttributes getAttributes() throws SftpException {
        // Stat is sent only once. Later calls return the stored attributes, which may no longer
        // match the server.
        if (attributes == null) {
            attributes = client.stat(path);
        }
        return attributes;
    }

    /**
     * Makes the directory of this path.
     */
    public abstract void mkdir() throws SftpException;

    public abstract SftpRandomAccessFile open(OpenMode openMode, AccessMode accessMode) throws SftpException;
}
