package com.elrorio.filetransfer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

public interface FileTransfer {

    public static final int MODE_AUTO = 0;
    public static final int MODE_BINARY = 1;
    public static final int MODE_ASCII = 2;
    public static final String DOT = ".";
    public static final String RESERVED_NAME = decodeReservedName();

    // Decodes the XOR-encoded value of RESERVED_NAME.
    static String decodeReservedName() {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public String getUsername();

    public void setUsername(String username);

    public int getPort();

    public void setPort(int port);

    public long getTimeoutMillis();

    public void setTimeoutMillis(long millis);

    public String getPassword();

    public void setPassword(String password);

    public String getHostname();

    public void setHostname(String hostname);

    public int getBufferSize();

    public void setBufferSize(int size);

    public boolean isPassiveMode();

    public void setPassiveMode(boolean b);

    public String getLocale();

    public void setLocale(String locale);

    public void setVerbose(boolean verbose);

    public void setResume(boolean resume);

    public void setTimeZone(TimeZone tz);

    public void connect(String hostname, int port);

    public void login(String username, String password);

    public void setEncoding(String encoding);

    public void close();

    public boolean isConnected();

    public boolean isDebug();

    public void setAsciiMode(boolean ascii);

    public PrintStream getLogStream();

    public void setLogStream(PrintStream printstream);

    public void addListener(FileTransferListener filetransferlistener);

    public void removeListener(FileTransferListener filetransferlistener);

    public File getLocalDirectory();

    public void setLocalDirectory(File file);

    public Enumeration listLocalFiles();

    public File getLocalFile(String s);

    public Object getContext();

    public FileTransfer duplicate();

    public void open() throws FileTransferException;

    public void reset() throws FileTransferException;

    public boolean isAborted();

    public int getStatusCode();

    public abstract void abort() throws FileTransferException;

    public abstract void setDebug(boolean flag) throws FileTransferException;

    public abstract void refresh() throws FileTransferException;

    public abstract String getCurrentDirectory() throws FileTransferException;

    public abstract void changeDirectory(String s) throws FileTransferException;

    public abstract void goUp() throws FileTransferException;

    public abstract Enumeration listDirectory() throws FileTransferException;

    public Enumeration listDirectoryAt(String path) throws FileTransferException;

    public abstract String getServerResponse() throws FileTransferException;

    public abstract String resolveAbsolutePath(String s) throws FileTransferException;

    public abstract Enumeration listRecursively() throws FileTransferException;

    public abstract Enumeration listSubdirectories(String s) throws FileTransferException;

    public abstract long getFileSize(String s) throws FileTransferException;

    public abstract int getPermissions(String s) throws FileTransferException;

    public abstract Vector listNames(String s) throws FileTransferException;

    public abstract void makeDirectory(String s) throws FileTransferException;

    public abstract void removeDirectory(String s) throws FileTransferException;

    public abstract void deleteFile(String s) throws FileTransferException;

    public abstract void setReadOnly(String s, boolean flag) throws FileTransferException;

    public abstract long getCreationTime(String s) throws FileTransferException;

    public abstract Date getLastModified(String s) throws FileTransferException;

    public abstract void setLastModified(String s, Date date) throws FileTransferException;

    public abstract void setCreationTime(String s, Date date) throws FileTransferException;

    public abstract boolean uploadFile(File file, String s) throws FileTransferException;

    public abstract void renameFile(String s, String s1) throws FileTransferException;

    public abstract void removeFile(String s) throws FileTransferException;

    public abstract void createFile(String s) throws FileTransferException;

    public abstract void downloadToStream(OutputStream outputstream, String s) throws FileTransferException;

    public abstract File downloadFile(String s) throws FileTransferException;

    public abstract File downloadFileAs(String s, String s1) throws FileTransferException;

    public abstract void setFileSize(String s, long l) throws FileTransferException;

    public abstract void touchFile(String s, String s1, long l) throws FileTransferException;

    public abstract void deleteAll(Enumeration enumeration) throws FileTransferException;

    public abstract void changePermissions(String s) throws FileTransferException;

    public abstract void makeLink(String s) throws FileTransferException;

    public abstract void setPermissionBits(String s, int i, boolean flag) throws FileTransferException;

    public abstract void setPermissionsWithMask(String s, int i, boolean flag, int j) throws FileTransferException;

    public abstract void uploadBytes(byte abyte0[], String s) throws FileTransferException;

    public abstract void uploadBytesWithMode(byte abyte0[], String s, boolean flag) throws FileTransferException;

    public abstract void uploadDirectory(File file) throws FileTransferException;

    public abstract void uploadWithOption(File file, boolean flag) throws FileTransferException;

    public abstract void uploadNamedFile(String s, File file) throws FileTransferException;

    public abstract void uploadAs(File file, String s) throws FileTransferException;

    public abstract void uploadAsWithOption(File file, String s, boolean flag) throws FileTransferException;

    public abstract void removeEntry(String s) throws FileTransferException;

    public abstract void setHidden(String s, boolean flag) throws FileTransferException;

    public abstract void copyFile(String s, String s1) throws FileTransferException;

    public abstract void moveFile(String s, String s1, boolean flag) throws FileTransferException;

    public abstract void uploadWithSize(File file, long size) throws FileTransferException;

    public abstract void setSize(String s, long size) throws FileTransferException;

    public abstract void uploadAsWithSize(File file, String s, long l) throws FileTransferException;

    public abstract String readLink(String s) throws FileTransferException;

    public abstract String getChecksum(File file) throws FileTransferException;

    public abstract String uploadStream(InputStream inputstream, String s) throws FileTransferException;

    public abstract void deleteEntries(Enumeration enumeration) throws FileTransferException;

    public abstract void setOwner(String s) throws FileTransferException;

    public abstract void deleteLocal(File file) throws FileTransferException;

    public abstract void uploadToPath(File file, String s) throws FileTransferException;

    public abstract void uploadWithMode(File file, int mode, boolean flag, String s) throws FileTransferException;

    public abstract void uploadWithModeAndSize(File file, int mode, boolean flag, String s, int size)
            throws FileTransferException;

    public abstract InputStream openInputStream(String s, long size) throws FileTransferException;

    public abstract OutputStream openOutputStream(String s, long size, boolean overwrite) throws FileTransferException;

    public abstract void flushBuffers();

    public abstract void skipEntry();

    public abstract boolean canRetry();

    public abstract void setGroup(String group);

    public abstract void setComment(String comment);

    public abstract void pause();

    public abstract void resume();
}
