/*
 * Ties a path to a version 3 client. mkdir asks that client to make the directory with empty
 * attributes. open returns an SftpRandomAccessFile, which opens the handle through the same
 * client.
 */
package com.elrorio.inet.sftp.v3;

import com.elrorio.inet.filesystem.AccessMode;
import com.elrorio.inet.filesystem.OpenMode;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.SftpRandomAccessFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;

/**
 * A file on an SFTP version 3 server.
 */
public class SftpFile3 extends SftpFile {

    public SftpFile3(String path, SftpClient3 client) {
        super(path, client);
    }

    /**
     * Joins the paths with a slash only when the parent lacks one: "/" and "tmp" give "/tmp", and
     * "/home" and "a" give "/home/a".
     */
    public SftpFile3(SftpFile3 parent, String child, SftpFileAttributes attributes, SftpClient3 client) {
        super(parent, child, attributes, client);
    }

    @Override
    public void mkdir() throws SftpException {
        ((SftpClient3) getFileSystem()).mkdir(getPath(), new SftpFileAttributes());
    }

    @Override
    public SftpRandomAccessFile open(OpenMode openMode, AccessMode accessMode) throws SftpException {
        return new SftpRandomAccessFile(this, openMode, accessMode);
    }
}
