/*
 * Represents a path on a version 4 SFTP server, reached through an SftpClient4. mkdir sends
 * version 4 attributes whose type is DIRECTORY, and open hands the file and both modes to an
 * SftpRandomAccessFile2.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.filesystem.AccessMode;
import com.elrorio.inet.filesystem.FileType;
import com.elrorio.inet.filesystem.OpenMode;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.SftpRandomAccessFile;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;

/**
 * A file on an SFTP version 4 server.
 */
public class SftpFile4 extends SftpFile {

    public SftpFile4(String path, SftpClient4 client) {
        super(path, client);
    }

    /**
     * Passes no attributes to the superclass; use the four-argument form when a listing has
     * already supplied them.
     */
    public SftpFile4(SftpFile4 parent, String child, SftpClient4 client) {
        super(parent, child, null, client);
    }

    public SftpFile4(SftpFile4 parent, String child, SftpFileAttributes2 attributes, SftpClient4 client) {
        super(parent, child, attributes, client);
    }

    @Override
    public void mkdir() throws SftpException {
        // Only the type is set here. setType changes no flag, so no optional field is added for
        // it, and the type byte is written in every case.
        SftpFileAttributes2 attributes = new SftpFileAttributes2();
        attributes.setType(FileType.DIRECTORY);
        ((SftpClient4) getFileSystem()).mkdir(getPath(), attributes);
    }

    @Override
    public SftpRandomAccessFile open(OpenMode openMode, AccessMode accessMode) throws SftpException {
        return new SftpRandomAccessFile2(this, openMode, accessMode);
    }
}
