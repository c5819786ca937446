package com.elrorio.inet.filesystem;

/**
 * A file or directory on a remote file system, named by its path there.
 */
public interface RemoteFile {

    /**
     * The file system that names this file.
     */
    FileSystem getFileSystem();

    /**
     * The absolute or relative path on the file system.
     */
    String getPath();

    /**
     * The last element of the path.
     */
    String getName();
}
