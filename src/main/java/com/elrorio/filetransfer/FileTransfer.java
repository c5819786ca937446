/*
 * Declares the contract for a remote file transfer session. It covers connection settings kept as
 * getter and setter pairs, connect, login and close, and helpers for the local directory. It also
 * covers a large set of remote operations on directories, files, permissions, timestamps and
 * streams. Implementers share the transfer mode constants and a reserved name. Most remote
 * operations declare the checked FileTransferException. The settings accessors, the connection
 * calls, isAborted, getStatusCode and the final group from flushBuffers on do not declare it, so
 * callers handle failures differently for the two groups.
 */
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

    /**
     * Transfer mode codes with distinct int values 0 to 2; interface fields are implicitly public,
     * static and final, so every implementer and caller shares one copy.
     */
    public static final int MODE_AUTO = 0;
    public static final int MODE_BINARY = 1;
    public static final int MODE_ASCII = 2;
    /**
     * Shared single-dot constant, visible unqualified inside every implementing class.
     */
    public static final String DOT = ".";
    /**
     * Computed once, when the interface is initialized, by running decodeReservedName; the result
     * is interned, so it is the same instance as any equal string literal.
     */
    public static final String RESERVED_NAME = decodeReservedName();

    // Decodes the XOR-encoded value of RESERVED_NAME.
    static String decodeReservedName() {
        // Works on a char array copy of the encoded text and replaces each char in place before
        // building the result.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats with period five, chosen by i % 5: position 7 gives 7 % 5 = 2 and
            // key 40, and positions 0, 5 and 10 all share key 79.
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
            // The cast back to char keeps the low 16 bits; every key is below 128, so only the low
            // seven bits of a char can change.
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning means repeated calls hand back the same String instance for the same content.
        return new String(chars).intern();
    }

    /**
     * The interface puts no limits on port, timeout or buffer size values; any range rules belong
     * to the implementation.
     */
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

    public void setPassiveMode(boolean passive);

    /**
     * The locale is carried as a plain String rather than a java.util.Locale.
     */
    public String getLocale();

    public void setLocale(String locale);

    /**
     * Verbose, resume and time zone have setters only, with no matching getters declared here.
     */
    public void setVerbose(boolean verbose);

    public void setResume(boolean resume);

    public void setTimeZone(TimeZone tz);

    /**
     * Takes hostname and port directly, alongside the separate setters above, and like login and
     * close declares no checked exception, unlike open and the remote operations below.
     */
    public void connect(String hostname, int port);

    public void login(String username, String password);

    public void setEncoding(String encoding);

    public void close();

    public boolean isConnected();

    public boolean isDebug();

    public void setAsciiMode(boolean ascii);

    public PrintStream getLogStream();

    public void setLogStream(PrintStream stream);

    public void addListener(FileTransferListener listener);

    public void removeListener(FileTransferListener listener);

    public File getLocalDirectory();

    public void setLocalDirectory(File dir);

    /**
     * Returns a raw Enumeration, so element types are not checked at compile time and each element
     * must be cast by the caller.
     */
    public Enumeration listLocalFiles();

    public File getLocalFile(String name);

    public Object getContext();

    public FileTransfer duplicate();

    public void open() throws FileTransferException;

    public void reset() throws FileTransferException;

    public boolean isAborted();

    public int getStatusCode();

    /**
     * The explicit public abstract is redundant in an interface; these declarations behave exactly
     * like the ones above that omit it.
     */
    public abstract void abort() throws FileTransferException;

    public abstract void setDebug(boolean auto) throws FileTransferException;

    public abstract void refresh() throws FileTransferException;

    public abstract String getCurrentDirectory() throws FileTransferException;

    public abstract void changeDirectory(String dir) throws FileTransferException;

    public abstract void goUp() throws FileTransferException;

    public abstract Enumeration listDirectory() throws FileTransferException;

    public Enumeration listDirectoryAt(String path) throws FileTransferException;

    public abstract String getServerResponse() throws FileTransferException;

    public abstract String resolveAbsolutePath(String dir) throws FileTransferException;

    public abstract Enumeration listRecursively() throws FileTransferException;

    public abstract Enumeration listSubdirectories(String dir) throws FileTransferException;

    public abstract long getFileSize(String dir) throws FileTransferException;

    public abstract int getPermissions(String dir) throws FileTransferException;

    /**
     * Returns a raw Vector, unlike the other listing methods, which return an Enumeration.
     */
    public abstract Vector listNames(String dir) throws FileTransferException;

    public abstract void makeDirectory(String dir) throws FileTransferException;

    public abstract void removeDirectory(String dir) throws FileTransferException;

    public abstract void deleteFile(String dir) throws FileTransferException;

    public abstract void setReadOnly(String dir, boolean recursive) throws FileTransferException;

    /**
     * The creation time comes back as a long while the last-modified time comes back as a Date,
     * yet both setters below take a Date.
     */
    public abstract long getCreationTime(String name) throws FileTransferException;

    public abstract Date getLastModified(String name) throws FileTransferException;

    public abstract void setLastModified(String name, Date date) throws FileTransferException;

    public abstract void setCreationTime(String name, Date date) throws FileTransferException;

    /**
     * The only upload that reports a boolean; uploadStream returns a String and the other upload
     * methods return void.
     */
    public abstract boolean uploadFile(File file, String name) throws FileTransferException;

    public abstract void renameFile(String from, String to) throws FileTransferException;

    public abstract void removeFile(String name) throws FileTransferException;

    public abstract void createFile(String pattern) throws FileTransferException;

    /**
     * Writes into a stream the caller supplies, while downloadFile and downloadFileAs return a
     * File instead.
     */
    public abstract void downloadToStream(OutputStream out, String name) throws FileTransferException;

    public abstract File downloadFile(String name) throws FileTransferException;

    public abstract File downloadFileAs(String localName, String name) throws FileTransferException;

    public abstract void setFileSize(String name, long offset) throws FileTransferException;

    public abstract void touchFile(String localName, String name, long offset) throws FileTransferException;

    public abstract void deleteAll(Enumeration names) throws FileTransferException;

    public abstract void changePermissions(String dir) throws FileTransferException;

    public abstract void makeLink(String pattern) throws FileTransferException;

    public abstract void setPermissionBits(String dir, int level, boolean recursive) throws FileTransferException;

    public abstract void setPermissionsWithMask(String dir, int level, boolean recursive, int resume) throws FileTransferException;

    public abstract void uploadBytes(byte[] data, String name) throws FileTransferException;

    public abstract void uploadBytesWithMode(byte[] data, String name, boolean resume) throws FileTransferException;

    public abstract void uploadDirectory(File file) throws FileTransferException;

    public abstract void uploadWithOption(File file, boolean resume) throws FileTransferException;

    public abstract void uploadNamedFile(String suffix, File file) throws FileTransferException;

    public abstract void uploadAs(File file, String name) throws FileTransferException;

    public abstract void uploadAsWithOption(File file, String name, boolean resume) throws FileTransferException;

    public abstract void removeEntry(String localName) throws FileTransferException;

    public abstract void setHidden(String localName, boolean resume) throws FileTransferException;

    public abstract void copyFile(String localName, String name) throws FileTransferException;

    public abstract void moveFile(String localName, String name, boolean resume) throws FileTransferException;

    public abstract void uploadWithSize(File file, long offset) throws FileTransferException;

    public abstract void setSize(String localName, long offset) throws FileTransferException;

    public abstract void uploadAsWithSize(File file, String name, long offset) throws FileTransferException;

    public abstract String readLink(String localName) throws FileTransferException;

    public abstract String getChecksum(File file) throws FileTransferException;

    public abstract String uploadStream(InputStream in, String name) throws FileTransferException;

    public abstract void deleteEntries(Enumeration localNames) throws FileTransferException;

    public abstract void setOwner(String pattern) throws FileTransferException;

    public abstract void deleteLocal(File dir) throws FileTransferException;

    public abstract void uploadToPath(File dir, String remoteDir) throws FileTransferException;

    public abstract void uploadWithMode(File dir, int level, boolean recursive, String remoteDir) throws FileTransferException;

    public abstract void uploadWithModeAndSize(File dir, int level, boolean recursive, String remoteDir, int resume)
            throws FileTransferException;

    /**
     * The stream accessors take a long offset, and openOutputStream also takes an append flag.
     */
    public abstract InputStream openInputStream(String name, long offset) throws FileTransferException;

    public abstract OutputStream openOutputStream(String name, long offset, boolean append) throws FileTransferException;

    /**
     * This last group declares no checked exception, so UploadThread can call flushBuffers and
     * skipEntry without a FileTransferException handler.
     */
    public abstract void flushBuffers();

    public abstract void skipEntry();

    /**
     * In UploadThread this decides whether a failed upload ends the whole batch (false) or is
     * skipped so the next path is tried (true).
     */
    public abstract boolean canRetry();

    public abstract void setGroup(String localName);

    public abstract void setComment(String name);

    public abstract void pause();

    public abstract void resume();
}
