/*
 * Opens a remote file for random access over SFTP version 4. A static helper opens a handle
 * through SftpClient4.open, with attributes typed as REGULAR, before the object is built. The
 * handle and the client then go to SftpRandomAccessFile, and the file is recorded afterwards.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.filesystem.AccessMode;
import com.elrorio.inet.filesystem.FileType;
import com.elrorio.inet.filesystem.OpenMode;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.SftpRandomAccessFile;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.util.Preconditions;

public class SftpRandomAccessFile2 extends SftpRandomAccessFile {

	/**
	 * The file's file system must be an SftpClient4; any other type fails this cast with a
	 * ClassCastException. The method returns the handle that the server gives back.
	 */
	private static byte[] openHandle(SftpFile file, OpenMode mode, AccessMode access)
	throws SftpException {
		Preconditions.checkNotNull(file);
		Preconditions.checkNotNull(mode);
		Preconditions.checkNotNull(access);
		
		SftpFileAttributes2 attrs = new SftpFileAttributes2();
		// Only the file type is set, which marks the opened path as a regular file.
		attrs.setType(FileType.REGULAR);
		
		return ((SftpClient4) file.getFileSystem()).open(file.getPath(),
				mode, access, attrs);
	}
	
	public SftpRandomAccessFile2(SftpFile file, OpenMode mode, AccessMode access)
	throws SftpException {
		// The handle is opened inside the this(...) call, so an SftpException from the open
		// surfaces before the object exists.
		this(openHandle(file, mode, access),
				(SftpClient) file.getFileSystem());

		// The public constructor records the file only after the handle is opened and the base
		// constructor has run.
		this.file = file;
	}

    /**
     * This constructor is for a handle that is already open and does not set the file field.
     */
    protected SftpRandomAccessFile2(byte[] handle, SftpClient client) {
		super(handle, client);
	}
}
