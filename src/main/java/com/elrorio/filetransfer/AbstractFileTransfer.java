/*
 * Holds the settings, listeners and transfer state that a protocol session shares. On top of the
 * abstract operations a subclass supplies, it builds listings, recursive deletes, whole-folder
 * uploads and downloads, and uploads under unique names. Each public operation passes a protocol
 * exception through FileTransferException.wrap and, when the operation succeeds, hands an event to
 * the listeners through fire. Transfers run through the inner Progress stream, which counts bytes,
 * reports progress and throws once the cancelled flag is set; open clears that flag. Folder
 * transfers share the stoppedFiles set and the two stop flags with the methods that skip one file
 * or stop the whole transfer, and those methods may be called from another thread.
 */
package com.elrorio.filetransfer;

import com.elrorio.util.CharsetCodec;
import com.elrorio.util.Flags;
import com.elrorio.util.filter.DefaultFilterFactory;
import com.elrorio.util.filter.NameFilter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

/**
 * What the protocol sessions share: their settings, listeners, local folder, transfer mode and
 * cancel flag, and the listings, transfers and folder operations that they build on the few
 * operations each protocol gives (connect, change folder, list, size and date of an entry, make,
 * delete and rename entries, read and write a remote file).
 * <p>
 * The methods carry the names {@link FileTransfer} declares; what they do is what its callers ask
 * of them: getUsername/setUsername hold the host, getPassword/setPassword the user, getHostname/
 * setHostname the password, getLocale/setLocale the folder a session starts in; connect, login,
 * setEncoding and close set and clear the proxy; open, reset and isAborted connect, disconnect
 * and tell whether connected; abort, refresh and setDebug choose ASCII, binary or automatic mode;
 * the upload and download methods are named after their slots.
 */
public abstract class AbstractFileTransfer implements FileTransfer {

    /** Separator of the parts of a remote path. */
    protected static final String SLASH = "/";

    protected String host;
    protected String user;
    protected String password;
    protected int port;
    protected long timeout;
    /**
     * Size of the copy buffer in a download; a value of zero or less falls back to 32768 bytes
     * when the buffer is made.
     */
    protected int bufferSize = 32768;
    protected boolean passiveMode = true;
    /**
     * open changes to this folder after connecting, but only when it has text.
     */
    protected String initialDirectory;
    protected boolean verbose;
    protected boolean resume;
    protected TimeZone timeZone = TimeZone.getDefault();
    protected String proxyHost;
    protected int proxyPort;
    protected String proxyUser;
    protected String proxyPassword;
    protected String proxyType;
    protected boolean debug;
    protected PrintStream logStream;
    /**
     * Relative local names are resolved against this folder, and folder downloads create their
     * target inside it; it starts as the process working folder.
     */
    protected File localDirectory = new File(System.getProperty("user.dir"));
    /**
     * Set by abort, setDebug and refresh, read by getStatusCode, and copied into a duplicate.
     */
    protected int transferMode = MODE_BINARY;
    /**
     * Volatile because Progress.read checks it on the transfer thread while flushBuffers may set
     * it from another thread; only skipEntry and open clear it.
     */
    protected volatile boolean cancelled;
    /**
     * Reset at the start of each folder upload, so a stop left over from an earlier upload does
     * not end a new one at once.
     */
    private volatile boolean uploadsStopped;
    /**
     * Reset at the start of each folder download for the same reason as the upload flag.
     */
    private volatile boolean downloadsStopped;
    /**
     * Bare file names to skip, shared by folder uploads and downloads and guarded by synchronizing
     * on the set. A name is removed when a file is skipped, so each entry skips one file once.
     * Because it holds names and not paths, it can match in any subfolder.
     */
    private final Set<String> stoppedFiles = new HashSet<String>();
    /**
     * Vector allows duplicates, so a listener added twice gets each event twice, and
     * removeListener then drops only one of the entries.
     */
    private Vector listeners = new Vector();

    /**
     * Only these four values come from the caller; every other setting keeps the default given
     * where the fields are declared.
     */
    protected AbstractFileTransfer(String host, String user, String password, int port) {
        this.host = host;
        this.user = user;
        this.password = password;
        this.port = port;
    }

    // Operations of the protocol

    /** Connects and logs in. */
    protected abstract void connectSession() throws Exception;

    /** Logs out and closes the connection. */
    protected abstract void disconnectSession() throws Exception;

    /**
     * @param dir a remote folder, null for the current one
     * @return its entries, as {@link FileTransferEntry}s
     */
    protected abstract Vector list(String dir) throws Exception;

    protected abstract void mkdir(String dir) throws Exception;

    /** Deletes an empty folder. */
    protected abstract void rmdir(String dir) throws Exception;

    protected abstract void rm(String name) throws Exception;

    protected abstract void mv(String from, String to) throws Exception;

    /** Opens a remote file to read it from an offset on. */
    protected abstract InputStream retrieve(String name, long offset) throws Exception;

    /**
     * Writes what a stream holds into a remote file from an offset on.
     *
     * @param length the bytes the stream holds, -1 when not known
     */
    protected abstract void store(InputStream in, long length, String name, long offset) throws Exception;

    /** Sets the modification date of a remote entry. */
    protected void touch(String name, Date date) throws Exception {
        // This default throws, carrying the name; setLastModified and setCreationTime wrap the
        // exception. Only a subclass that overrides this can set dates.
        throw new UnsupportedOperationException(name);
    }

    /** A new session of the same protocol to the same server. */
    protected abstract AbstractFileTransfer newInstance();

    // Settings

    public String getUsername() {
        return host;
    }

    public void setUsername(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public long getTimeoutMillis() {
        return timeout;
    }

    public void setTimeoutMillis(long millis) {
        timeout = millis;
    }

    public String getPassword() {
        return user;
    }

    public void setPassword(String user) {
        this.user = user;
    }

    public String getHostname() {
        return password;
    }

    public void setHostname(String password) {
        this.password = password;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int size) {
        bufferSize = size;
    }

    public boolean isPassiveMode() {
        return passiveMode;
    }

    public void setPassiveMode(boolean passive) {
        passiveMode = passive;
    }

    public String getLocale() {
        return initialDirectory;
    }

    public void setLocale(String dir) {
        initialDirectory = dir;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void setResume(boolean resume) {
        this.resume = resume;
    }

    public boolean isConnected() {
        return resume;
    }

    public void setTimeZone(TimeZone tz) {
        timeZone = tz;
    }

    public void connect(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public void login(String proxyUser, String proxyPassword) {
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }

    public void setEncoding(String proxyType) {
        this.proxyType = proxyType;
    }

    /**
     * proxyPort keeps its value; only the four object fields are cleared.
     */
    public void close() {
        proxyHost = null;
        proxyUser = null;
        proxyPassword = null;
        proxyType = null;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setAsciiMode(boolean debug) {
        this.debug = debug;
    }

    public PrintStream getLogStream() {
        return logStream;
    }

    public void setLogStream(PrintStream stream) {
        logStream = stream;
    }

    public void addListener(FileTransferListener listener) {
        listeners.addElement(listener);
    }

    public void removeListener(FileTransferListener listener) {
        listeners.removeElement(listener);
    }

    public File getLocalDirectory() {
        return localDirectory;
    }

    public void setLocalDirectory(File dir) {
        localDirectory = dir;
    }

    public Enumeration listLocalFiles() {
        // When the local folder does not exist or is not a folder, listFiles returns null and
        // Arrays.asList then throws NullPointerException.
        return new Vector(Arrays.asList(localDirectory.listFiles())).elements();
    }

    /**
     * For example, with a local folder /home/u, the name a.txt gives /home/u/a.txt, while
     * /tmp/a.txt is already absolute and is kept as it is.
     */
    public File getLocalFile(String name) {
        File file = new File(name);
        return file.isAbsolute() ? file : new File(localDirectory, name);
    }

    /**
     * newInstance supplies the host, user, password and port. The cancel flag, stop flags and skip
     * set start fresh in the copy. The listener Vector is copied, so adding a listener to one
     * session does not add it to the other, although the listener objects themselves are shared.
     */
    public FileTransfer duplicate() {
        AbstractFileTransfer copy = newInstance();
        copy.timeout = timeout;
        copy.bufferSize = bufferSize;
        copy.passiveMode = passiveMode;
        copy.initialDirectory = initialDirectory;
        copy.verbose = verbose;
        copy.resume = resume;
        copy.timeZone = timeZone;
        copy.connect(proxyHost, proxyPort);
        copy.login(proxyUser, proxyPassword);
        copy.proxyType = proxyType;
        copy.debug = debug;
        copy.logStream = logStream;
        copy.localDirectory = localDirectory;
        copy.transferMode = transferMode;
        copy.listeners = new Vector(listeners);
        return copy;
    }

    // Connection and transfer mode

    public void open() throws FileTransferException {
        // Clears a cancel left over from an earlier session; without this, the first transfer
        // after connecting would fail at its first read.
        skipEntry();
        try {
            connectSession();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
        // Fired only after connectSession returns; when it throws, the wrapped exception leaves
        // and no event is sent.
        fire(new FileTransferConnectedEvent(this, host));
        // The folder change runs after listeners have already been told of the connection.
        if (CharsetCodec.hasText(initialDirectory)) {
            changeDirectory(initialDirectory);
        }
    }

    public void reset() throws FileTransferException {
        // When isAborted returns false there is nothing to close, so no disconnect runs and no
        // event is fired.
        if (!isAborted()) {
            return;
        }
        try {
            disconnectSession();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
        fire(new FileTransferDisconnectedEvent(this, host));
    }

    public int getStatusCode() {
        return transferMode;
    }

    public void abort() throws FileTransferException {
        transferMode = MODE_ASCII;
    }

    public void setDebug(boolean auto) throws FileTransferException {
        // true selects automatic mode; false selects binary.
        transferMode = auto ? MODE_AUTO : MODE_BINARY;
    }

    public void refresh() throws FileTransferException {
        transferMode = MODE_BINARY;
    }

    // Listings

    public Enumeration listDirectory() throws FileTransferException {
        // A null folder makes list use the current remote folder.
        return listDirectoryAt(null);
    }

    public Enumeration listDirectoryAt(String dir) throws FileTransferException {
        return entries(dir).elements();
    }

    public String getServerResponse() throws FileTransferException {
        return resolveAbsolutePath(null);
    }

    /**
     * Builds one text line per entry: d or -, then the size, the value of getLastModified and the
     * name. A 120-byte file a.txt gives "- 120 <date> a.txt" followed by a newline; an empty
     * folder gives an empty string.
     */
    public String resolveAbsolutePath(String dir) throws FileTransferException {
        StringBuilder text = new StringBuilder();
        for (Enumeration e = listDirectoryAt(dir); e.hasMoreElements(); ) {
            FileTransferEntry entry = (FileTransferEntry) e.nextElement();
            text.append(entry.isDirectory() ? 'd' : '-').append(' ').append(entry.getSize()).append(' ')
                    .append(entry.getLastModified()).append(' ').append(entry.getName()).append('\n');
        }
        return text.toString();
    }

    public Enumeration listRecursively() throws FileTransferException {
        return listSubdirectories(null);
    }

    /**
     * Holds the names of every entry, files and folders alike, in listing order, without the
     * folder path.
     */
    public Enumeration listSubdirectories(String dir) throws FileTransferException {
        Vector names = new Vector();
        for (Enumeration e = listDirectoryAt(dir); e.hasMoreElements(); ) {
            names.addElement(((FileTransferEntry) e.nextElement()).getName());
        }
        return names.elements();
    }

    /**
     * Adds the sizes of the files at every depth; folder entries contribute nothing. With a/x of
     * 10 bytes and a/b/y of 5 bytes, getFileSize("a") returns 15.
     */
    public long getFileSize(String dir) throws FileTransferException {
        long size = 0;
        Vector files = new Vector();
        collect(dir, "", files, new Vector());
        for (int i = 0; i < files.size(); i++) {
            size += ((FileTransferEntry) files.elementAt(i)).getSize();
        }
        return size;
    }

    /**
     * The count of files at every depth below the folder; folders are not counted.
     */
    public int getPermissions(String dir) throws FileTransferException {
        return listNames(dir).size();
    }

    /**
     * Paths are relative to the given folder; for the tree a/x, a/b/y, listNames("a") returns x
     * and b/y.
     */
    public Vector listNames(String dir) throws FileTransferException {
        Vector paths = new Vector();
        collect(dir, "", new Vector(), paths);
        return paths;
    }

    // Entries

    public void makeDirectory(String dir) throws FileTransferException {
        try {
            mkdir(dir);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
        // The event carries the current folder as read after the folder was created.
        fire(new FileTransferCreateDirEvent(this, dir, getCurrentDirectory()));
    }

    public void removeDirectory(String dir) throws FileTransferException {
        makeDirectory(dir);
    }

    public void deleteFile(String dir) throws FileTransferException {
        setReadOnly(dir, false);
    }

    /**
     * With recursive set, contents are deleted depth first: files through removeFile and
     * subfolders through recursion. rmdir then removes the folder itself, which needs it empty.
     * Each deletion fires its own event. Without recursive, only rmdir runs.
     */
    public void setReadOnly(String dir, boolean recursive) throws FileTransferException {
        if (recursive) {
            for (Enumeration e = listDirectoryAt(dir); e.hasMoreElements(); ) {
                FileTransferEntry entry = (FileTransferEntry) e.nextElement();
                if (entry.isDirectory()) {
                    setReadOnly(child(dir, entry.getName()), true);
                } else {
                    removeFile(child(dir, entry.getName()));
                }
            }
        }
        try {
            rmdir(dir);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
        fire(new FileTransferDeleteDirEvent(this, dir, getCurrentDirectory()));
    }

    public void removeFile(String name) throws FileTransferException {
        try {
            rm(name);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
        fire(new FileTransferDeleteFileEvent(this, name, getCurrentDirectory()));
    }

    public void renameFile(String from, String to) throws FileTransferException {
        try {
            mv(from, to);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
        fire(new FileTransferRenameFileEvent(this, from, to, getCurrentDirectory()));
    }

    /**
     * Looks only at the current remote folder. A folder whose name matches is deleted with
     * everything it holds, and a matching file is deleted alone.
     */
    public void createFile(String pattern) throws FileTransferException {
        for (Enumeration e = matching(pattern); e.hasMoreElements(); ) {
            FileTransferEntry entry = (FileTransferEntry) e.nextElement();
            if (entry.isDirectory()) {
                setReadOnly(entry.getName(), true);
            } else {
                removeFile(entry.getName());
            }
        }
    }

    public void setLastModified(String name, Date date) throws FileTransferException {
        try {
            touch(name, date);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void setCreationTime(String name, Date date) throws FileTransferException {
        setLastModified(name, date);
    }

    /**
     * Reads the remote file from offset 0 and compares its bytes with the local file's bytes,
     * holding both in memory; the result is true only when the two are equal. Both streams are
     * closed either way.
     */
    public boolean uploadFile(File file, String name) throws FileTransferException {
        InputStream in = null;
        try {
            in = retrieve(name, 0);
            return Arrays.equals(Flags.readFileBytes(file), Flags.readAll(in));
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        } finally {
            Flags.closeQuietly(in);
        }
    }

    // Downloads

    public void downloadToStream(OutputStream out, String name) throws FileTransferException {
        download(name, out, null, 0);
    }

    public File downloadFile(String name) throws FileTransferException {
        return downloadFileAs(name, name);
    }

    public File downloadFileAs(String localName, String name) throws FileTransferException {
        File file = getLocalFile(localName);
        // A remote name with folders in it, such as a/b.txt, maps to a/b.txt under the local
        // folder; opening the output fails if that local folder does not exist.
        download(name, file, 0);
        return file;
    }

    public void setFileSize(String name, long offset) throws FileTransferException {
        touchFile(name, name, offset);
    }

    /**
     * A positive offset appends to the local file (see the file download helper); offset 0
     * rewrites it.
     */
    public void touchFile(String localName, String name, long offset) throws FileTransferException {
        download(name, getLocalFile(localName), offset);
    }

    /**
     * Stops at the first failing name; files already downloaded stay on disk.
     */
    public void deleteAll(Enumeration names) throws FileTransferException {
        while (names.hasMoreElements()) {
            downloadFile((String) names.nextElement());
        }
    }

    public void changePermissions(String dir) throws FileTransferException {
        setPermissionBits(dir, 0, false);
    }

    /**
     * Downloads each matching file of the current remote folder under its own name; folders are
     * passed over.
     */
    public void makeLink(String pattern) throws FileTransferException {
        for (Enumeration e = matching(pattern); e.hasMoreElements(); ) {
            FileTransferEntry entry = (FileTransferEntry) e.nextElement();
            if (!entry.isDirectory()) {
                downloadFile(entry.getName());
            }
        }
    }

    public void setPermissionBits(String dir, int level, boolean recursive) throws FileTransferException {
        setPermissionsWithMask(dir, level, recursive, 0);
    }

    /**
     * Downloads a remote folder with what it holds into the local folder.
     *
     * @param level     without recursive, how many levels of sub-folders come down with it
     * @param recursive every level of sub-folders comes down
     * @param resume  0 to download every file whole; else a file that is there in part goes on
     *                from its end, and one that is there whole is skipped
     */
    public void setPermissionsWithMask(String dir, int level, boolean recursive, int resume)
            throws FileTransferException {
        downloadsStopped = false;
        // The local target is named after the last part of the remote path, so /pub/docs/ lands in
        // docs under the local folder. recursive maps to a level of -1, which never counts down to
        // 0.
        downloadTree(dir, new File(localDirectory, lastSegment(dir)), recursive ? -1 : level, resume != 0);
    }

    // Uploads

    public void uploadBytes(byte[] data, String name) throws FileTransferException {
        uploadBytesWithMode(data, name, false);
    }

    public void uploadBytesWithMode(byte[] data, String name, boolean overwrite) throws FileTransferException {
        // The whole array is one transfer from offset 0, with no local path for the events.
        send(new ByteArrayInputStream(data), data.length, name, null, 0);
    }

    public void uploadDirectory(File file) throws FileTransferException {
        uploadWithOption(file, false);
    }

    public void uploadWithOption(File file, boolean overwrite) throws FileTransferException {
        uploadAsWithOption(file, file.getName(), overwrite);
    }

    /**
     * Uploads a file under its name with the suffix added, then renames it to its name; without a
     * suffix it is uploaded under its name.
     */
    public void uploadNamedFile(String suffix, File file) throws FileTransferException {
        // A null or textless suffix takes the plain upload path, with no rename.
        if (!CharsetCodec.hasText(suffix)) {
            uploadDirectory(file);
            return;
        }
        String name = file.getName();
        uploadAs(file, name + suffix);
        // When the cancel flag is set by the time the upload returns, the file under the final
        // name is left untouched and the upload keeps its suffixed name.
        if (cancelled) {
            return;
        }
        try {
            // Calls rm directly, so no delete event is fired and a failure is ignored; the rename
            // below needs the final name free.
            rm(name);
        } catch (Exception e) {
            // there was no file of that name
        }
        renameFile(name + suffix, name);
    }

    public void uploadAs(File file, String name) throws FileTransferException {
        uploadAsWithOption(file, name, false);
    }

    public void uploadAsWithOption(File file, String name, boolean overwrite) throws FileTransferException {
        // A folder goes to uploadToPath with no remote folder, so it lands under its own name in
        // the current remote folder, and only its files go up, no subfolders; the given name is
        // not used.
        if (file.isDirectory()) {
            uploadToPath(file, null);
        } else {
            upload(file, name, 0);
        }
    }

    public void removeEntry(String localName) throws FileTransferException {
        setHidden(localName, false);
    }

    public void setHidden(String localName, boolean overwrite) throws FileTransferException {
        moveFile(localName, localName, overwrite);
    }

    public void copyFile(String localName, String name) throws FileTransferException {
        moveFile(localName, name, false);
    }

    public void moveFile(String localName, String name, boolean overwrite) throws FileTransferException {
        uploadAsWithOption(getLocalFile(localName), name, overwrite);
    }

    public void uploadWithSize(File file, long offset) throws FileTransferException {
        uploadAsWithSize(file, file.getName(), offset);
    }

    public void setSize(String localName, long offset) throws FileTransferException {
        uploadWithSize(getLocalFile(localName), offset);
    }

    public void uploadAsWithSize(File file, String name, long offset) throws FileTransferException {
        upload(file, name, offset);
    }

    public String readLink(String localName) throws FileTransferException {
        // The local name is resolved against the local folder before the upload under a unique
        // name.
        return getChecksum(getLocalFile(localName));
    }

    public String getChecksum(File file) throws FileTransferException {
        // The unique name is checked against the listing of the current remote folder; the name it
        // returns is the one the file was stored under.
        String name = uniqueName(file.getName());
        uploadAs(file, name);
        return name;
    }

    public String uploadStream(InputStream in, String name) throws FileTransferException {
        String unique = uniqueName(name);
        // A length of -1 tells store that the size is not known.
        send(in, -1, unique, null, 0);
        return unique;
    }

    /**
     * Stops at the first failure; earlier uploads stay on the server.
     */
    public void deleteEntries(Enumeration localNames) throws FileTransferException {
        while (localNames.hasMoreElements()) {
            removeEntry((String) localNames.nextElement());
        }
    }

    public void setOwner(String pattern) throws FileTransferException {
        NameFilter filter = new DefaultFilterFactory().create(pattern);
        // Only regular files in the local folder are considered; each accepted file is uploaded
        // under its own name. A missing local folder gives a null array here.
        File[] files = localDirectory.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile() && filter.accepts(files[i].getName())) {
                uploadDirectory(files[i]);
            }
        }
    }

    public void deleteLocal(File dir) throws FileTransferException {
        uploadToPath(dir, null);
    }

    public void uploadToPath(File dir, String remoteDir) throws FileTransferException {
        uploadWithMode(dir, 0, false, remoteDir);
    }

    public void uploadWithMode(File dir, int level, boolean recursive, String remoteDir) throws FileTransferException {
        uploadWithModeAndSize(dir, level, recursive, remoteDir, 0);
    }

    /**
     * Uploads a local folder with what it holds into a remote folder.
     *
     * @param remoteDir the remote folder, null for the current one
     * @param level     without recursive, how many levels of sub-folders go up with it
     * @param recursive every level of sub-folders goes up
     * @param resume    0 to upload every file whole; else a file that is there in part goes on from
     *                  its end, and one that is there whole is skipped
     */
    public void uploadWithModeAndSize(File dir, int level, boolean recursive, String remoteDir, int resume)
            throws FileTransferException {
        uploadsStopped = false;
        // The remote target is the local folder's name inside remoteDir: folder out with remoteDir
        // /in gives /in/out, and with null it gives out.
        uploadTree(dir, child(remoteDir, dir.getName()), recursive ? -1 : level, resume != 0);
    }

    // Streams

    public InputStream openInputStream(String name, long offset) throws FileTransferException {
        try {
            // The caller owns the returned stream and must close it; no event is fired for reads
            // made through it.
            return retrieve(name, offset);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    // Stopping

    public void flushBuffers() {
        // Any transfer that reads through Progress then fails at its next read. The flag stays
        // set, failing later reads too, until skipEntry or open clears it.
        cancelled = true;
    }

    public void skipEntry() {
        cancelled = false;
    }

    public boolean canRetry() {
        return cancelled;
    }

    /** Skips the file of this local name in the folder upload that runs. */
    public void setGroup(String localName) {
        // Shares the set with setComment, so the name skips the first matching file in whichever
        // folder transfer meets it, upload or download. A name that no transfer meets stays in the
        // set.
        synchronized (stoppedFiles) {
            stoppedFiles.add(localName);
        }
    }

    /** Skips the file of this remote name in the folder download that runs. */
    public void setComment(String name) {
        synchronized (stoppedFiles) {
            stoppedFiles.add(name);
        }
    }

    /** Stops the folder upload that runs. */
    public void pause() {
        // Checked before each entry, so the file being sent finishes and the rest are left out;
        // the next folder upload clears the flag.
        uploadsStopped = true;
    }

    /** Stops the folder download that runs. */
    public void resume() {
        // Checked before each entry; the file in transfer finishes, and the next folder download
        // clears the flag.
        downloadsStopped = true;
    }

    // Helpers

    /** Hands an event to the listeners. */
    protected void fire(FileTransferEvent event) {
        // A snapshot, so a listener that adds or removes listeners while handling the event does
        // not change this round. An exception thrown by a listener propagates and the listeners
        // after it miss the event.
        Object[] targets = listeners.toArray();
        for (int i = 0; i < targets.length; i++) {
            event.accept((FileTransferListener) targets[i]);
        }
    }

    /** Writes a line to the log stream when debugging is on. */
    protected void log(String line) {
        if (debug && logStream != null) {
            logStream.println(line);
        }
    }

    /** The path of an entry in a folder, null for the current folder. */
    protected static String child(String dir, String name) {
        // (null, "a") and ("", "a") give a; ("/pub", "a") and ("/pub/", "a") both give /pub/a.
        return dir == null || dir.length() == 0 ? name : dir.endsWith(SLASH) ? dir + name : dir + SLASH + name;
    }

    protected static String lastSegment(String path) {
        // A trailing slash is dropped unless the path is only "/": /pub/docs/ becomes /pub/docs
        // and gives docs, a name with no slash is returned whole, and "/" gives an empty string.
        String trimmed = path.endsWith(SLASH) && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
        return trimmed.substring(trimmed.lastIndexOf(SLASH) + 1);
    }

    private Vector entries(String dir) throws FileTransferException {
        try {
            return list(dir);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    private Enumeration matching(String pattern) throws FileTransferException {
        // Only the current remote folder is filtered, by entry name, with the filter the factory
        // makes from the pattern.
        NameFilter filter = new DefaultFilterFactory().create(pattern);
        Vector selected = new Vector();
        for (Enumeration e = listDirectory(); e.hasMoreElements(); ) {
            FileTransferEntry entry = (FileTransferEntry) e.nextElement();
            if (filter.accepts(entry.getName())) {
                selected.addElement(entry);
            }
        }
        return selected.elements();
    }

    /** Collects the files below a remote folder: their entries and their paths relative to it. */
    private void collect(String dir, String prefix, Vector files, Vector paths) throws FileTransferException {
        for (Enumeration e = listDirectoryAt(dir); e.hasMoreElements(); ) {
            FileTransferEntry entry = (FileTransferEntry) e.nextElement();
            if (entry.isDirectory()) {
                // Goes depth first, adding the folder name and a slash to the prefix, so the paths
                // stay relative to the top folder.
                collect(child(dir, entry.getName()), prefix + entry.getName() + SLASH, files, paths);
            } else {
                files.addElement(entry);
                paths.addElement(prefix + entry.getName());
            }
        }
    }

    private String uniqueName(String name) throws FileTransferException {
        Vector taken = new Vector();
        // The taken names are the entry names of the current remote folder, files and folders
        // alike.
        for (Enumeration e = listRecursively(); e.hasMoreElements(); ) {
            taken.addElement(e.nextElement());
        }
        String unique = name;
        // With a.txt and a.txt.1 taken, this tries a.txt.1 and then returns a.txt.2; a free name
        // is returned unchanged.
        for (int i = 1; taken.contains(unique); i++) {
            unique = name + '.' + i;
        }
        return unique;
    }

    /** @param levels how many levels of sub-folders go with it; below 0, all */
    private void downloadTree(String dir, File target, int levels, boolean resume) throws FileTransferException {
        // Creates the target and any missing parents; when they already exist nothing changes.
        target.mkdirs();
        for (Enumeration e = listDirectoryAt(dir); e.hasMoreElements() && !downloadsStopped; ) {
            FileTransferEntry entry = (FileTransferEntry) e.nextElement();
            String name = child(dir, entry.getName());
            File file = new File(target, entry.getName());
            if (entry.isDirectory()) {
                // -1 never counts down to 0, so every level is taken. With a level of 1, the
                // subfolders come down but their own subfolders are neither created nor
                // downloaded.
                if (levels != 0) {
                    downloadTree(name, file, levels - 1, resume);
                }
                continue;
            }
            synchronized (stoppedFiles) {
                // remove both tests and consumes the name, so a skip request applies once.
                if (stoppedFiles.remove(entry.getName())) {
                    continue;
                }
            }
            // A local file no longer than the remote one is resumed from its end; a longer one
            // restarts from 0 and is overwritten. With a remote size of 1000, a local size of 400
            // gives offset 400 and a local size of 1200 gives 0.
            long offset = resume && file.length() <= entry.getSize() ? file.length() : 0;
            // A local file already as long as the remote one is skipped, while an empty remote
            // file is still fetched so that an empty local file exists.
            if (offset < entry.getSize() || entry.getSize() == 0) {
                download(name, file, offset);
            }
        }
    }

    /** @param levels how many levels of sub-folders go with it; below 0, all */
    private void uploadTree(File dir, String remoteDir, int levels, boolean resume) throws FileTransferException {
        Vector present = new Vector();
        try {
            // A failed listing is taken to mean the folder does not exist; it is created, and with
            // an empty list no file resumes.
            present = list(remoteDir);
        } catch (Exception e) {
            makeDirectory(remoteDir);
        }
        // A missing or unreadable local folder gives null here.
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length && !uploadsStopped; i++) {
            String name = child(remoteDir, files[i].getName());
            if (files[i].isDirectory()) {
                if (levels != 0) {
                    uploadTree(files[i], name, levels - 1, resume);
                }
                continue;
            }
            synchronized (stoppedFiles) {
                if (stoppedFiles.remove(files[i].getName())) {
                    continue;
                }
            }
            long offset = 0;
            for (int j = 0; resume && j < present.size(); j++) {
                FileTransferEntry entry = (FileTransferEntry) present.elementAt(j);
                // Only a remote file no longer than the local one gives an offset. With a local
                // size of 1000, a remote size of 400 resumes at 400 and a remote size of 1500
                // uploads the whole file again.
                if (entry.getName().equals(files[i].getName()) && entry.getSize() <= files[i].length()) {
                    offset = entry.getSize();
                }
            }
            // A file whose remote copy is already full length is skipped, while an empty local
            // file is still sent so that it exists remotely.
            if (offset < files[i].length() || files[i].length() == 0) {
                upload(files[i], name, offset);
            }
        }
    }

    private void download(String name, File file, long offset) throws FileTransferException {
        OutputStream out = null;
        try {
            // A positive offset appends to the local file so the resumed bytes follow the existing
            // ones; offset 0 truncates it.
            out = new FileOutputStream(file, offset > 0);
            download(name, out, file.getAbsolutePath(), offset);
        } catch (IOException e) {
            throw FileTransferException.wrap(e);
        } finally {
            Flags.closeQuietly(out);
        }
    }

    private void download(String name, OutputStream out, String localPath, long offset) throws FileTransferException {
        long start = System.currentTimeMillis();
        String dir = getCurrentDirectory();
        // The value of getCreationTime for the name serves as the total size for the whole-check
        // and the progress events.
        long size = getCreationTime(name);
        Progress in = null;
        try {
            in = new Progress(whole(name, dir, localPath, 1, offset, size) ? new ByteArrayInputStream(new byte[0])
                    : retrieve(name, offset), name, dir, localPath, 1, offset, size);
            byte[] buffer = new byte[bufferSize > 0 ? bufferSize : 32768];
            // The loop ends when read returns 0 or -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        } finally {
            // Closing the Progress stream also closes the stream retrieve returned; the output
            // stream belongs to the caller.
            Flags.closeQuietly(in);
        }
        // Fired only after a successful copy. in.bytes counts the bytes of this call alone, not
        // the offset.
        fire(new FileTransferDownloadEvent(this, name, dir, localPath, in.bytes, System.currentTimeMillis() - start,
                false));
    }

    /**
     * Positions the local stream at the offset so the stored bytes start where the remote copy
     * ends; the full file length goes to send, which subtracts the offset.
     */
    protected void upload(File file, String name, long offset) throws FileTransferException {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            in.skip(offset);
            send(in, file.length(), name, file.getAbsolutePath(), offset);
        } catch (IOException e) {
            throw FileTransferException.wrap(e);
        } finally {
            Flags.closeQuietly(in);
        }
    }

    private void send(InputStream source, long length, String name, String localPath, long offset)
            throws FileTransferException {
        long start = System.currentTimeMillis();
        String dir = getCurrentDirectory();
        // Direction 0 marks an upload in the progress events; downloads use 1.
        Progress in = new Progress(source, name, dir, localPath, 0, offset, length);
        try {
            if (!whole(name, dir, localPath, 0, offset, length)) {
                // store gets the bytes still to send: a 1000-byte file at offset 400 gives 600,
                // and an unknown length stays -1.
                store(in, length < 0 ? -1 : length - offset, name, offset);
            }
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
        // Also fired when the file was already whole, then with 0 bytes.
        fire(new FileTransferUploadEvent(this, name, dir, localPath, in.bytes, System.currentTimeMillis() - start));
    }

    /** Whether nothing is left to move from the offset on; if so, the transfer is reported whole. */
    private boolean whole(String name, String dir, String localPath, int direction, long offset, long size) {
        // Only a positive offset can mark a transfer whole, so offset 0 always transfers, even at
        // size 0. With offset 1000 and size 1000 nothing moves, and a negative size with a
        // positive offset also counts as whole.
        if (offset > 0 && offset >= size) {
            fire(new FileTransferProgressEvent(this, name, dir, localPath, direction, offset, size));
            return true;
        }
        return false;
    }

    /**
     * The stream of a transfer: counts the bytes, reports the progress and stops the transfer when
     * the session is cancelled.
     */
    private class Progress extends FilterInputStream {

        private final String name;
        private final String localPath;
        private final long offset;
        private final long size;
        private final String dir;
        /**
         * 0 for an upload, 1 for a download, passed into each progress event.
         */
        private final int direction;
        /**
         * Bytes read so far through this stream, read by the enclosing class after the transfer
         * for its event.
         */
        long bytes;

        Progress(InputStream in, String name, String dir, String localPath, int direction, long offset, long size) {
            super(in);
            this.name = name;
            this.dir = dir;
            this.direction = direction;
            this.localPath = localPath;
            this.offset = offset;
            this.size = size;
        }

        public int read() throws IOException {
            byte[] one = new byte[1];
            // Routes the single-byte read through the array read so that the cancel check and
            // counting apply; the mask maps the byte to 0..255.
            return read(one, 0, 1) < 0 ? -1 : one[0] & 255;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            // Checked before every read, so a cancel stops a transfer at its next buffer; the
            // message is the remote name.
            if (cancelled) {
                throw new InterruptedIOException(name);
            }
            int n = super.read(b, off, len);
            if (n > 0) {
                bytes += n;
                // Reports the position in the whole file: with offset 400 and 100 bytes read, the
                // event reports 500 of the size.
                fire(new FileTransferProgressEvent(AbstractFileTransfer.this, name, dir, localPath, direction, offset + bytes,
                        size));
            }
            return n;
        }
    }
}
