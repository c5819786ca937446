package com.elrorio.inet.filesystem;

/**
 * A remote file system that names its files by paths.
 */
public interface FileSystem {

    RemoteFile getFile(String path);

    /**
     * The file named child inside parent.
     */
    RemoteFile getFile(RemoteFile parent, String child);
}
